/*
 * Exercises the process endpoints through MockMvc with HTTP Basic login, starting sealApply
 * instances straight through the engine. The helpers start an instance as admin, find the single
 * open task, send a request as a given user and complete the current task. All tests share one
 * engine and database, so lists also hold instances left by other tests, which is why the list
 * checks use hasItem and large page sizes.
 */
package com.selravel.activiti;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.greaterThan;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * 流程接口：样例流程 sealApply 的实例由测试启动，如同大程序所做
 */
@SpringBootTest
@AutoConfigureMockMvc
class ProcessControllerTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    HistoryService historyService;
    @Autowired
    IdentityService identityService;
    @Autowired
    RepositoryService repositoryService;

    /**
     * Setting admin as the authenticated user makes the engine record admin as the starter, which
     * the started-list test relies on. The user is cleared in finally so later calls on this
     * thread are not attributed to admin.
     */
    String start(int copies) {
        identityService.setAuthenticatedUserId("admin");
        try {
            return runtimeService.startProcessInstanceByKey("sealApply", Map.of("copies", copies)).getId();
        } finally {
            identityService.setAuthenticatedUserId(null);
        }
    }

    /**
     * Needs exactly one open task in the instance; singleResult fails when there are several.
     */
    String taskOf(String instanceId) {
        return taskService.createTaskQuery().processInstanceId(instanceId).singleResult().getId();
    }

    /**
     * Each user's password is derived from the user name by the rule in the expression, and it has
     * to match the BCrypt hash stored for that user.
     */
    ResultActions call(MockHttpServletRequestBuilder request, String user) throws Exception {
        return mvc.perform(request.with(httpBasic(user, user.equals("admin") ? "admin123" : user + "123")));
    }

    /**
     * Always completes the instance's single current task as admin. Because the service claims
     * unassigned tasks, admin becomes the assignee.
     */
    ResultActions complete(String instanceId, String variables) throws Exception {
        return call(post("/activiti/process/complete").param("taskId", taskOf(instanceId)).param("variables", variables), "admin")
                .andExpect(status().isOk());
    }

    /**
     * A fresh instance has exactly one history row, its first user task. The filter body limits
     * the history to this instance alone.
     */
    @Test
    void listHistoryShowsTasks() throws Exception {
        String id = start(5);
        call(post("/activiti/process/listHistory?pageNum=1&pageSize=10").contentType(MediaType.APPLICATION_JSON)
                .content("{\"processInstanceId\":\"" + id + "\"}"), "admin")
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].activityName").value("部门审批"));
    }

    /**
     * The element list includes gateways, so copiesGateway appears even though the instance has
     * not reached it.
     */
    @Test
    void listFlowElements() throws Exception {
        call(get("/activiti/process/listFlowElements").param("pProcessInstanceId", start(5)), "admin")
                .andExpect(jsonPath("$.data[*].id", hasItem("copiesGateway")));
    }

    @Test
    void flowElementsValidFollowsConditions() throws Exception {
        // ${pass} 走通，${!pass} 跳过；copies > 10 成立时经领导审批，否则走默认连线
        call(get("/activiti/process/listFlowElementsValid").param("pProcessInstanceId", start(20)), "admin")
                .andExpect(jsonPath("$.data[*].id", contains("start", "approve", "leaderApprove", "end")))
                .andExpect(jsonPath("$.data[0].pass").value(true)).andExpect(jsonPath("$.data[1].current").value(true))
                .andExpect(jsonPath("$.data[2].pass").value(false));
        // With copies 5, the condition copies > 10 fails and the path skips leaderApprove.
        call(get("/activiti/process/listFlowElementsValid").param("pProcessInstanceId", start(5)), "admin")
                .andExpect(jsonPath("$.data[*].id", contains("start", "approve", "end")));
        // 已结束的实例按历史变量走
        String ended = start(20);
        // pass true sends the instance to leaderApprove, and the empty variables then finish it.
        // By this point pass is stored in history, so the listing shows the end event as passed.
        complete(ended, "{\"pass\":true}");
        complete(ended, "{}");
        call(get("/activiti/process/listFlowElementsValid").param("pProcessInstanceId", ended), "admin")
                .andExpect(jsonPath("$.data[*].id", contains("start", "approve", "leaderApprove", "end")))
                .andExpect(jsonPath("$.data[3].pass").value(true));
        // 下一条连线是驳回线时，列到它之前为止
        repositoryService.createDeployment().addString("rejectFirst.bpmn20.xml", "<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
                + " targetNamespace=\"t\"><process id=\"rejectFirst\"><startEvent id=\"start\"/><userTask id=\"approve\"/><endEvent id=\"end\"/>"
                + "<sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"approve\"/><sequenceFlow id=\"f2\" sourceRef=\"approve\" targetRef=\"end\">"
                + "<conditionExpression>${!pass}</conditionExpression></sequenceFlow></process></definitions>").deploy();
        // The only flow out of approve is ${!pass}, so the listing stops at approve.
        String rejectFirst = runtimeService.startProcessInstanceByKey("rejectFirst").getId();
        call(get("/activiti/process/listFlowElementsValid").param("pProcessInstanceId", rejectFirst), "admin")
                .andExpect(jsonPath("$.data[*].id", contains("start", "approve")));
        // MockMvc wraps the handler's exception, so the expected message sits on its cause.
        Exception e = assertThrows(Exception.class, () -> call(get("/activiti/process/listFlowElementsValid").param("pProcessInstanceId", ""), "admin"));
        assertEquals("流程实例ID不能为空", e.getCause().getMessage());
    }

    /**
     * After approve finishes with pass true at copies 20, nodes follow start-time order and
     * include both gateways. leaderApprove is still running, so none of its outgoing flows are
     * highlighted, and it is the only current id.
     */
    @Test
    void flowIdsHighlightTakenFlowsOnly() throws Exception {
        String id = start(20);
        complete(id, "{\"pass\":true}");
        call(get("/activiti/process/listFlowIds").param("pProcessInstanceId", id), "admin")
                .andExpect(jsonPath("$.data.nodes", contains("start", "approve", "approveGateway", "copiesGateway", "leaderApprove")))
                .andExpect(jsonPath("$.data.edges", contains("flowStart", "flowApprove", "flowPass", "flowCopies")))
                .andExpect(jsonPath("$.data.currIds", contains("leaderApprove")));
    }

    @Test
    void delegateHandsTaskOver() throws Exception {
        String id = start(5);
        String taskId = taskOf(id);
        call(post("/activiti/process/delegate").param("taskId", taskId).param("delegateToUser", "zhangsan"), "admin")
                .andExpect(status().isOk());
        call(get("/activiti/process/taskList?pageSize=1000"), "zhangsan").andExpect(jsonPath("$.rows[*].taskId", hasItem(taskId)));
        call(post("/activiti/process/listHistory").contentType(MediaType.APPLICATION_JSON)
                .content("{\"processInstanceId\":\"" + id + "\"}"), "admin")
                .andExpect(jsonPath("$.rows[*].activityName", hasItem("管理员转办给张三")));
    }

    /**
     * The instance is looked up in history because the delete removes it from runtime; the
     * expected reason is the one the endpoint passes.
     */
    @Test
    void cancelApplyEndsInstance() throws Exception {
        String id = start(5);
        call(post("/activiti/process/cancelApply").param("instanceId", id), "admin").andExpect(status().isOk());
        assertEquals("用户撤销", historyService.createHistoricProcessInstanceQuery().processInstanceId(id).singleResult().getDeleteReason());
    }

    /**
     * suspendState is the instance's current state, so 1 suspends it and 2 activates it again.
     */
    @Test
    void suspendThenActivate() throws Exception {
        String id = start(5);
        call(post("/activiti/process/suspendOrActiveApply").param("instanceId", id).param("suspendState", "1"), "admin");
        assertTrue(runtimeService.createProcessInstanceQuery().processInstanceId(id).singleResult().isSuspended());
        call(post("/activiti/process/suspendOrActiveApply").param("instanceId", id).param("suspendState", "2"), "admin");
        assertTrue(!runtimeService.createProcessInstanceQuery().processInstanceId(id).singleResult().isSuspended());
    }

    @Test
    void taskListFiltersAndPages() throws Exception {
        String taskId = taskOf(start(5));
        call(get("/activiti/process/taskList?processKey=sealApply&taskName=部门&pageSize=1000"), "zhangsan")
                .andExpect(jsonPath("$.rows[*].taskId", hasItem(taskId)));
        // With pageSize 1, exactly one row comes back, while total counts every match. That total
        // needs at least two open sealApply tasks visible to zhangsan, and this method starts only
        // one.
        call(get("/activiti/process/taskList?processKey=sealApply&pageSize=1"), "zhangsan")
                .andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.total", greaterThan(1)));
        // Expects no task with 领导 in its name to be visible to zhangsan.
        call(get("/activiti/process/taskList?taskName=领导&pageSize=1000"), "zhangsan")
                .andExpect(jsonPath("$.total").value(0));
    }

    /**
     * pass false routes the instance through the reject activity to its end. Because complete
     * claimed the task for admin, admin's done list shows it with an end time.
     */
    @Test
    void completeRejectRunsServiceTaskAndEnds() throws Exception {
        String id = start(5);
        String taskId = taskOf(id);
        complete(id, "{\"pass\":false}");
        assertNull(runtimeService.createProcessInstanceQuery().processInstanceId(id).singleResult());
        assertEquals(1, historyService.createHistoricActivityInstanceQuery().processInstanceId(id).activityId("reject").count());
        call(get("/activiti/process/taskDoneList?processKey=sealApply&pageSize=1000"), "admin")
                .andExpect(jsonPath("$.rows[?(@.taskId == '" + taskId + "')].endTime").isNotEmpty());
    }

    /**
     * The started list finds the instance because start() recorded admin as its starter. The
     * candidate list names admin and then zhangsan, in first-seen order.
     */
    @Test
    void startedAndCandidates() throws Exception {
        String id = start(5);
        call(get("/activiti/process/started"), "admin").andExpect(jsonPath("$.data[*].id", hasItem(id)));
        call(get("/activiti/process/candidate/" + id), "admin").andExpect(jsonPath("$", contains("admin", "zhangsan")));
    }
}
