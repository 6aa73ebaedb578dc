package com.selravel.activiti.service.impl;

import cn.hutool.json.JSONUtil;

import com.selravel.activiti.domain.HistoricActivity;
import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.domain.TaskVo;
import com.selravel.activiti.mapper.TaskMapper;
import com.selravel.activiti.service.IProcessService;
import com.selravel.activiti.vo.FlowIdVo;
import com.selravel.common.core.page.TableDataInfo;
import com.selravel.common.utils.SecurityUtils;
import com.selravel.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLinkType;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskInfo;
import org.activiti.engine.task.TaskInfoQuery;
import org.springframework.stereotype.Service;

/**
 * 流程 服务实现类
 */
@Service
@AllArgsConstructor
public class ProcessServiceImpl implements IProcessService {

    /**
     * Every dependency arrives through the Lombok all-args constructor, which Spring uses for
     * injection.
     */
    private RuntimeService runtimeService;

    private TaskService taskService;

    private HistoryService historyService;

    private RepositoryService repositoryService;

    private IdentityService identityService;

    private TaskMapper taskMapper;

    @Override
    public List<HistoricActivity> selectHistoryList(HistoricActivity historicActivity) {
        return taskMapper.selectHistoryList(historicActivity);
    }

    @Override
    public FlowIdVo listFlowIds(String instanceId) {
        // The instance is looked up in history, so this also works once the instance has ended.
        // instanceId must name an existing instance, because singleResult returns null otherwise.
        String processDefinitionId = historyService.createHistoricProcessInstanceQuery().processInstanceId(instanceId).singleResult().getProcessDefinitionId();
        // 排除转办记录
        List<HistoricActivityInstance> activities = historyService.createHistoricActivityInstanceQuery().processInstanceId(instanceId)
                .orderByHistoricActivityInstanceStartTime().asc().list().stream()
                .filter(item -> !"transferTask".equals(item.getActivityType())).collect(Collectors.toList());
        // The cast gives direct access to the deployed definition entity. It is only passed on to
        // getHighLightedFlows.
        ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(processDefinitionId);
        FlowIdVo flowIdVo = new FlowIdVo();
        // Node ids follow start-time order. A node that ran more than once appears once for each
        // run.
        flowIdVo.setNodes(activities.stream().map(HistoricActivityInstance::getActivityId).collect(Collectors.toList()));
        flowIdVo.setEdges(getHighLightedFlows(repositoryService.getBpmnModel(processDefinitionId), processDefinition, activities));
        // The execution at the process-instance level has no activity id, so it is filtered out.
        // After the instance ends there are no executions and currIds is empty.
        flowIdVo.setCurrIds(runtimeService.createExecutionQuery().processInstanceId(instanceId).list().stream()
                .map(e -> e.getActivityId()).filter(Objects::nonNull).collect(Collectors.toSet()));
        return flowIdVo;
    }

    /**
     * 已走过的连接线：起点节点已结束，且终点节点在起点结束之后开始
     */
    @Override
    public List<String> getHighLightedFlows(BpmnModel bpmnModel, ProcessDefinitionEntity processDefinitionEntity, List<HistoricActivityInstance> historicActivityInstances) {
        // A List is used rather than a Set so that the first-taken order is kept; the contains
        // check below removes duplicates.
        List<String> flowIds = new ArrayList<>();
        for (HistoricActivityInstance source : historicActivityInstances) {
            FlowElement element = bpmnModel.getFlowElement(source.getActivityId());
            // Unfinished activities are skipped, because a flow counts as taken only after its
            // source has ended. Gateways and events are FlowNodes too, so their outgoing flows are
            // checked as well.
            if (source.getEndTime() == null || !(element instanceof FlowNode)) {
                continue;
            }
            for (SequenceFlow flow : ((FlowNode) element).getOutgoingFlows()) {
                // Example: approve ends at 10:00 and leaderApprove starts at 10:00. Because the
                // check uses !before, equal times count, so the approve-to-leaderApprove flow is
                // taken. target != source keeps a node from matching itself on a self-loop.
                boolean taken = historicActivityInstances.stream().anyMatch(target -> target != source
                        && flow.getTargetRef().equals(target.getActivityId())
                        && !target.getStartTime().before(source.getEndTime()));
                if (taken && !flowIds.contains(flow.getId())) {
                    flowIds.add(flow.getId());
                }
            }
        }
        return flowIds;
    }

    @Override
    public void delegate(String taskId, String fromUser, String delegateToUser) {
        // Only the assignee changes; the engine keeps the task's candidates and history as they
        // are.
        taskService.setAssignee(taskId, delegateToUser);
    }

    @Override
    public void cancelApply(String instanceId, String deleteReason) {
        // The engine records deleteReason on the historic instance.
        runtimeService.deleteProcessInstance(instanceId, deleteReason);
    }

    /**
     * suspendState 是流程实例现在的状态：1 激活则挂起，2 挂起则激活
     */
    @Override
    public void suspendOrActiveApply(String instanceId, String suspendState) {
        // Any value other than 1 or 2 leaves the instance unchanged.
        if ("1".equals(suspendState)) {
            runtimeService.suspendProcessInstanceById(instanceId);
        } else if ("2".equals(suspendState)) {
            runtimeService.activateProcessInstanceById(instanceId);
        }
    }

    @Override
    public TableDataInfo findTodoTasks(TaskVo taskVo) {
        // Lists tasks the user is assigned to or is a candidate for, newest first. Open tasks have
        // no end time, so the end-time mapper returns null.
        return pageTasks(taskService.createTaskQuery().taskCandidateOrAssigned(SecurityUtils.getUsername())
                .orderByTaskCreateTime().desc(), taskVo, task -> null);
    }

    @Override
    public void complete(String taskId, String instanceId, String variables) {
        String username = SecurityUtils.getUsername();
        // The JSON object's entries become process variables. A blank string gives an empty map
        // instead of a parse error.
        Map<String, Object> vars = StringUtils.isBlank(variables) ? new HashMap<>() : new HashMap<>(JSONUtil.parseObj(variables));
        // taskId must name an active task, because singleResult returns null otherwise.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        // A task that has only candidates is claimed first, so the finished task records this user
        // as its assignee and shows up in that user's done list.
        if (StringUtils.isEmpty(task.getAssignee())) {
            taskService.claim(taskId, username);
        }
        // The engine reads the authenticated user from the current thread while it completes the
        // task.
        identityService.setAuthenticatedUserId(username);
        try {
            taskService.complete(taskId, vars);
        } finally {
            // This runs in finally so that the user id never stays on a pooled thread after a
            // failure.
            identityService.setAuthenticatedUserId(null);
        }
    }

    @Override
    public TableDataInfo findDoneTasks(TaskVo taskVo) {
        // Lists only finished tasks assigned to the user, latest end first; the mapper copies each
        // task's end time into the row.
        return pageTasks(historyService.createHistoricTaskInstanceQuery().taskAssignee(SecurityUtils.getUsername()).finished()
                .orderByHistoricTaskInstanceEndTime().desc(), taskVo, task -> task.getEndTime());
    }

    /**
     * 按流程key、任务名称过滤，按 pageNum、pageSize 分页
     */
    private <Q extends TaskInfoQuery<Q, T>, T extends TaskInfo> TableDataInfo pageTasks(Q query, TaskVo taskVo, Function<T, Date> endTime) {
        // Q is the query's own type, so the filter calls keep their place in the builder chain for
        // both runtime and historic queries.
        if (StringUtils.isNotEmpty(taskVo.getProcessKey())) {
            query.processDefinitionKey(taskVo.getProcessKey());
        }
        if (StringUtils.isNotEmpty(taskVo.getTaskName())) {
            // The name is wrapped in % on both sides for a contains match; for example, 部门 matches
            // 部门审批.
            query.taskNameLike("%" + taskVo.getTaskName() + "%");
        }
        int pageNum = taskVo.getPageNum() == null ? 1 : taskVo.getPageNum();
        int pageSize = taskVo.getPageSize() == null ? 10 : taskVo.getPageSize();
        // The offset is computed from the page number; for example, pageNum 3 with pageSize 10
        // starts at row 20. A pageNum of 0 or less gives a negative offset.
        List<TaskVo> rows = query.listPage((pageNum - 1) * pageSize, pageSize).stream().map(task -> {
            TaskVo row = new TaskVo();
            row.setTaskId(task.getId());
            row.setTaskName(task.getName());
            row.setInstanceId(task.getProcessInstanceId());
            // Definition ids start with the process key followed by a colon, so sealApply:1:7
            // becomes sealApply.
            row.setProcessKey(StringUtils.substringBefore(task.getProcessDefinitionId(), ":"));
            row.setAssignee(task.getAssignee());
            row.setCreateTime(task.getCreateTime());
            row.setEndTime(endTime.apply(task));
            return row;
        }).collect(Collectors.toList());
        // count() runs the same filtered query without paging, so total covers every match, not
        // just this page.
        return new TableDataInfo(rows, query.count());
    }

    @Override
    public List<Map<String, Object>> findProcessStarted(String username) {
        // Lists every instance the user started, whether running or ended, newest first; endTime
        // is null while an instance runs.
        List<HistoricProcessInstance> instances = historyService.createHistoricProcessInstanceQuery().startedBy(username)
                .orderByProcessInstanceStartTime().desc().list();
        return instances.stream().map(pi -> {
            // LinkedHashMap keeps the keys in insertion order in the serialized output.
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", pi.getId());
            item.put("processDefinitionId", pi.getProcessDefinitionId());
            item.put("processDefinitionKey", pi.getProcessDefinitionKey());
            item.put("businessKey", pi.getBusinessKey());
            item.put("startTime", pi.getStartTime());
            item.put("endTime", pi.getEndTime());
            return item;
        }).collect(Collectors.toList());
    }

    @Override
    public List<String> findProcessCandidate(String instanceId) {
        // Collects the candidate users of every active task in the instance, in first-seen order
        // with duplicates removed. Group candidates have no user id and are dropped.
        return taskService.createTaskQuery().processInstanceId(instanceId).list().stream()
                .flatMap(task -> taskService.getIdentityLinksForTask(task.getId()).stream())
                .filter(link -> IdentityLinkType.CANDIDATE.equals(link.getType()) && link.getUserId() != null)
                .map(link -> link.getUserId()).distinct().collect(Collectors.toList());
    }

    @Override
    public void richProcessField(SealWorkflow sealWorkflow) {
        String instanceId = sealWorkflow.getInstanceId();
        // Without an instance id, all three fields are left as they are.
        if (StringUtils.isEmpty(instanceId)) {
            return;
        }
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(instanceId).singleResult();
        // No running instance means the instance has ended or been deleted. Only taskName is set
        // in that case.
        if (processInstance == null) {
            sealWorkflow.setTaskName("已结束");
            return;
        }
        List<Task> tasks = taskService.createTaskQuery().processInstanceId(instanceId).list();
        // Parallel tasks are joined with commas, in the order the task query returns them, so
        // taskId and taskName line up position by position.
        sealWorkflow.setTaskId(tasks.stream().map(Task::getId).collect(Collectors.joining(",")));
        sealWorkflow.setTaskName(tasks.stream().map(Task::getName).collect(Collectors.joining(",")));
        // Uses the same codes that suspendOrActiveApply expects, 2 for suspended and 1 for active.
        sealWorkflow.setSuspendState(processInstance.isSuspended() ? "2" : "1");
    }
}
