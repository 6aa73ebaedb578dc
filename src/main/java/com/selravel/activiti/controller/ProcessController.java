/*
 * Exposes Activiti workflow operations over REST under /activiti/process. These cover activity
 * history and flow-element listings, the single path an instance's current variables lead through
 * its model, the process diagram with executed and current nodes highlighted, and task delegation,
 * which writes an extra history row. Most other endpoints hand straight off to IProcessService.
 * For the path view, listFlowElementsValid finds the start event and handleFlowList walks forward
 * from it. At each sequence flow and exclusive gateway, getNextFlowElement chooses a branch by
 * evaluating conditions with checkFormDataByRuleEl against the variables from
 * getVariablesByProcInstId. Rows that delegate writes carry the activity type "transferTask", and
 * the diagram code filters that type out again.
 */
package com.selravel.activiti.controller;

import com.baomidou.mybatisplus.core.toolkit.Assert;
import com.selravel.activiti.config.ICustomProcessDiagramGenerator;
import com.selravel.activiti.config.WorkflowConstants;
import com.selravel.activiti.domain.HistoricActivity;
import com.selravel.activiti.domain.TaskVo;
import com.selravel.activiti.mapper.TaskMapper;
import com.selravel.activiti.service.IProcessService;
import com.selravel.activiti.vo.FlowEleVo;
import com.selravel.activiti.vo.FlowIdVo;
import com.selravel.common.core.controller.BaseController;
import com.selravel.common.core.domain.AjaxResult;
import com.selravel.common.core.domain.entity.SysUser;
import com.selravel.common.core.page.TableDataInfo;
import com.selravel.common.utils.SecurityUtils;
import com.selravel.common.utils.StringUtils;
import com.selravel.system.mapper.SysUserMapper;
import com.sun.el.ExpressionFactoryImpl;

import de.odysseus.el.util.SimpleContext;

import java.awt.Color;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.el.ValueExpression;
import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EndEvent;
import org.activiti.bpmn.model.ExclusiveGateway;
import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.SequenceFlow;
import org.activiti.bpmn.model.StartEvent;
import org.activiti.bpmn.model.UserTask;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ProcessEngine;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.RandomStringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every field is set through the constructor Lombok generates, so Spring injects them by
 * constructor; adding a field adds a constructor parameter.
 */
@RestController
@RequestMapping("/activiti/process")
@AllArgsConstructor
public class ProcessController extends BaseController {

    private RepositoryService repositoryService;

    private HistoryService historyService;

    private ProcessEngine processEngine;

    private IProcessService processService;

    private RuntimeService runtimeService;

    private TaskService taskService;

    private IdentityService identityService;

    private TaskMapper taskMapper;

    private SysUserMapper userMapper;

    @PostMapping(value = "/listHistory")
    @ResponseBody
    public TableDataInfo listHistory(@RequestBody HistoricActivity historicActivity) {
        // The paging that startPage sets up is meant for the query that follows, so keep no other
        // query between these two lines.
        startPage();
        List<HistoricActivity> list = processService.selectHistoryList(historicActivity);
        return getDataTable(list);
    }

    @GetMapping("/listFlowElements")
    public AjaxResult listFlowElements(String pProcessInstanceId) {
        // If no historic instance has this id, singleResult yields null and the chained
        // getProcessDefinitionId call throws a NullPointerException.
        String processDefinitionId = historyService.createHistoricProcessInstanceQuery().processInstanceId(pProcessInstanceId).singleResult().getProcessDefinitionId();
        BpmnModel model = repositoryService.getBpmnModel(processDefinitionId);
        // Only the top-level elements of the main process are returned; elements nested in a
        // subprocess stay inside that subprocess element.
        Collection<FlowElement> flowElements = model.getMainProcess().getFlowElements();
        return AjaxResult.success(flowElements);
    }

    /**
     * Returns the instance's variables from the runtime tables while it is running, and from the
     * history tables once it has ended.
     */
    public Map<String, Object> getVariablesByProcInstId(String pProcessInstanceId) {
        List<Execution> executions = runtimeService.createExecutionQuery().processInstanceId(pProcessInstanceId).list();
        // The empty string marks "no root execution found"; it changes only when an execution with
        // no parent id, the process instance's root execution, is found.
        String executionId = "";
        for (Execution execution : executions) {
            if (StringUtils.isEmpty(execution.getParentId())) {
                executionId = execution.getId();
                break;
            }
        }
        // A finished instance has no runtime executions, so executionId is still empty here; an
        // unknown id takes the same branch and yields an empty map.
        if (StringUtils.isEmpty(executionId)) {
            // 流程已结束，取历史变量
            Map<String, Object> variables = new HashMap<>();
            // If several historic variable rows share a name, the one listed last overwrites the
            // others in the map.
            historyService.createHistoricVariableInstanceQuery().processInstanceId(pProcessInstanceId).list()
                    .forEach(v -> variables.put(v.getVariableName(), v.getValue()));
            return variables;
        }
        return runtimeService.getVariables(executionId);
    }

    @GetMapping("/listFlowElementsValid")
    public AjaxResult listFlowElementsValid(String pProcessInstanceId) {
        // Fails through Assert with the given message when the id is null or empty, before any
        // query runs.
        Assert.notEmpty(pProcessInstanceId, "流程实例ID不能为空");
        String processDefinitionId = historyService.createHistoricProcessInstanceQuery().processInstanceId(pProcessInstanceId).singleResult().getProcessDefinitionId();
        BpmnModel model = repositoryService.getBpmnModel(processDefinitionId);
        Collection<FlowElement> flowElements = model.getMainProcess().getFlowElements();
        // The service's FlowIdVo supplies the passed node ids and current ids used to flag each
        // returned element.
        FlowIdVo flowIdVo = processService.listFlowIds(pProcessInstanceId);
        Map<String, Object> variables = getVariablesByProcInstId(pProcessInstanceId);
        // The first StartEvent in collection order is used; with none, the result is an empty
        // list.
        FlowElement startEle = null;
        for (FlowElement fe : flowElements) {
            if (fe instanceof StartEvent) {
                startEle = fe;
                break;
            }
        }
        List<FlowEleVo> ret = new ArrayList<>();
        if (null != startEle)
            handleFlowList(startEle, variables, flowIdVo, ret);
        return AjaxResult.success(ret);
    }

    /**
     * Walks forward recursively and appends only start events, user tasks and end events to ret,
     * in path order. A FlowEleVo is built for a sequence flow too, but it is never added. Example:
     * Start, flow f1 with no condition, Task A, flow f2, a gateway whose outgoing flows are
     * "${pass}" to Task B and "${!pass}" to Task C, then Task B to End. This yields start, A, B,
     * end. The gateway always takes the "${pass}" branch, whatever the variable's value.
     */
    private void handleFlowList(FlowElement startEle, Map<String, Object> variables, FlowIdVo flowIdVo, List<FlowEleVo> ret) {
        FlowEleVo fev = new FlowEleVo();
        fev.setId(startEle.getId());
        fev.setName(startEle.getName());
        if (null != flowIdVo) {
            List<String> nodes = flowIdVo.getNodes();
            Set<String> currIds = flowIdVo.getCurrIds();
            // Only node ids count as passed here; edge ids in the FlowIdVo are not consulted.
            if (null != nodes && nodes.contains(fev.getId())) {
                fev.setPass(true);
            }
            if (null != currIds && currIds.contains(fev.getId())) {
                fev.setCurrent(true);
            }
        }
        if (startEle instanceof StartEvent) {
            fev.setType("start");
            ret.add(fev);
            List<SequenceFlow> outgoingFlows = ((StartEvent) startEle).getOutgoingFlows();
            if (null != outgoingFlows && !outgoingFlows.isEmpty()) {
                // Only the first outgoing flow is followed, so other branches leaving a start
                // event or user task never appear.
                handleFlowList(outgoingFlows.get(0), variables, flowIdVo, ret);
            }
        } else if (startEle instanceof UserTask) {
            fev.setType("node");
            ret.add(fev);
            List<SequenceFlow> outgoingFlows = ((UserTask) startEle).getOutgoingFlows();
            if (null != outgoingFlows && !outgoingFlows.isEmpty()) {
                handleFlowList(outgoingFlows.get(0), variables, flowIdVo, ret);
            }
        } else if (startEle instanceof SequenceFlow) {
            // getNextFlowElement skips over gateways and returns the next user task or end event.
            // When it returns null, for a rejection branch, a false condition or an unsupported
            // element, the walk stops without an end entry.
            FlowElement nextFe = getNextFlowElement(startEle, variables);
            if (null != nextFe)
                handleFlowList(nextFe, variables, flowIdVo, ret);
        } else if (startEle instanceof EndEvent) {
            fev.setType("end");
            ret.add(fev);
        }
    }

    private void generFlowList(FlowElement startEle, FlowIdVo flowIdVo, List<FlowEleVo> ret) {
        FlowEleVo fev = new FlowEleVo();
        fev.setId(startEle.getId());
        fev.setName(startEle.getName());
        if (null != flowIdVo) {
            List<String> nodes = flowIdVo.getNodes();
            List<String> edges = flowIdVo.getEdges();
            Set<String> currIds = flowIdVo.getCurrIds();
            if (null != nodes && nodes.contains(fev.getId()) || null != edges && edges.contains(fev.getId())) {
                fev.setPass(true);
            }
            if (null != currIds && currIds.contains(fev.getId())) {
                fev.setCurrent(true);
            }
        }
        if (startEle instanceof StartEvent) {
            fev.setType("start");
        } else if (startEle instanceof UserTask) {
            fev.setType("node");
        } else if (startEle instanceof SequenceFlow) {
            fev.setType("edge");
            fev.setStartId(((SequenceFlow) startEle).getSourceRef());
            fev.setEndId(((SequenceFlow) startEle).getTargetRef());
        } else if (startEle instanceof EndEvent) {
            fev.setType("end");
            ret.add(fev);
            return;
        }
        ret.add(fev);
        if (startEle instanceof StartEvent || startEle instanceof UserTask) {
            List<SequenceFlow> outgoingFlows = null;
            if (startEle instanceof StartEvent) {
                StartEvent se = (StartEvent) startEle;
                outgoingFlows = se.getOutgoingFlows();
            } else if (startEle instanceof UserTask) {
                UserTask ut = (UserTask) startEle;
                outgoingFlows = ut.getOutgoingFlows();
            }

            if (null != outgoingFlows && !outgoingFlows.isEmpty())
                generFlowList(outgoingFlows.get(0), flowIdVo, ret);
        } else if (startEle instanceof SequenceFlow) {
            SequenceFlow sf = (SequenceFlow) startEle;
            FlowElement targetFlowElement = sf.getTargetFlowElement();
            if (null != targetFlowElement)
                generFlowList(targetFlowElement, flowIdVo, ret);
        }
    }

    private FlowElement getPreFlowElement(FlowElement fe, Map<String, Object> variables) {
        if (fe instanceof SequenceFlow) {
            SequenceFlow sf = (SequenceFlow) fe;
            String sfCe = sf.getConditionExpression();
            if ("${!pass}".equals(sfCe) || "${approvedCounter < roles.size()}".equals(sfCe))
                return null;
            if ("${pass}".equals(sfCe) || "${approvedCounter == roles.size()}".equals(sfCe) || null == sfCe
                    || checkFormDataByRuleEl(sfCe, variables)) {
                FlowElement feSource = sf.getSourceFlowElement();
                return getPreFlowElement(feSource, variables);
            } else {
                return null;
            }
        } else if (fe instanceof ExclusiveGateway) {
            ExclusiveGateway eg = (ExclusiveGateway) fe;
            List<SequenceFlow> sfInList = eg.getIncomingFlows();
            SequenceFlow defaultFlow = null;
            FlowElement fePre = null;
            for (SequenceFlow sfIn : sfInList) {
                if (sfIn.getId().equals(eg.getDefaultFlow())) {
                    defaultFlow = sfIn;
                }
                String ce = sfIn.getConditionExpression();
                if ("${pass}".equals(ce) || "${approvedCounter == roles.size()}".equals(ce)) {
                    fePre = getPreFlowElement(sfIn.getSourceFlowElement(), variables);
                    continue;
                }
                if ("${!pass}".equals(ce) || "${approvedCounter < roles.size()}".equals(ce) || null == ce
                        || !checkFormDataByRuleEl(ce, variables))
                    continue;
                fePre = getPreFlowElement(sfIn.getSourceFlowElement(), variables);
            }
            if (null == fePre && null != defaultFlow) {
                return getPreFlowElement(defaultFlow, variables);
            }
            return fePre;
        } else if (fe instanceof UserTask || fe instanceof StartEvent) {
            return fe;
        }
        return null;
    }

    /**
     * Resolves a sequence flow or exclusive gateway to the next user task or end event on the path
     * the variables select. The condition texts "${!pass}" and "${approvedCounter < roles.size()}"
     * are treated as never taken, without evaluation. "${pass}" and "${approvedCounter ==
     * roles.size()}" are always taken, and a flow with no condition is taken too. Any other
     * condition is evaluated by checkFormDataByRuleEl. Other element types, such as parallel
     * gateways or service tasks, return null.
     */
    private FlowElement getNextFlowElement(FlowElement fe, Map<String, Object> variables) {
        if (fe instanceof SequenceFlow) {
            SequenceFlow sf = (SequenceFlow) fe;
            String sfCe = sf.getConditionExpression();
            if ("${!pass}".equals(sfCe) || "${approvedCounter < roles.size()}".equals(sfCe))
                return null;
            if ("${pass}".equals(sfCe) || "${approvedCounter == roles.size()}".equals(sfCe) || null == sfCe
                    || checkFormDataByRuleEl(sfCe, variables)) {
                FlowElement feTarget = sf.getTargetFlowElement();
                return getNextFlowElement(feTarget, variables);
            } else {
                return null;
            }
        } else if (fe instanceof ExclusiveGateway) {
            ExclusiveGateway eg = (ExclusiveGateway) fe;
            // The loop does not break, so when several outgoing flows qualify, the last qualifying
            // one in list order wins.
            List<SequenceFlow> sfOutList = eg.getOutgoingFlows();
            SequenceFlow defaultFlow = null;
            FlowElement feNext = null;
            for (SequenceFlow sfOut : sfOutList) {
                if (sfOut.getId().equals(eg.getDefaultFlow())) {
                    defaultFlow = sfOut;
                }
                String ce = sfOut.getConditionExpression();
                if ("${pass}".equals(ce) || "${approvedCounter == roles.size()}".equals(ce)) {
                    feNext = getNextFlowElement(sfOut.getTargetFlowElement(), variables);
                    continue;
                }
                // Flows without a condition are skipped here, so a default flow, which normally
                // has none, is reached only through the fallback below.
                if ("${!pass}".equals(ce) || "${approvedCounter < roles.size()}".equals(ce) || null == ce
                        || !checkFormDataByRuleEl(ce, variables))
                    continue;
                feNext = getNextFlowElement(sfOut.getTargetFlowElement(), variables);
            }
            // Example: outgoing f1 "${amount > 1000}" leads to Task X, and the default flow f2
            // leads to Task Y. With amount 500, f1 evaluates false and f2 is skipped in the loop,
            // so feNext is null and the fallback follows f2 to Task Y. With amount 2000, the walk
            // reaches Task X.
            if (null == feNext && null != defaultFlow) {
                return getNextFlowElement(defaultFlow, variables);
            }
            return feNext;
        } else if (fe instanceof UserTask || fe instanceof EndEvent) {
            return fe;
        }
        return null;
    }

    /**
     * Evaluates a condition expression against the given variables and returns its Boolean value.
     * The Assert calls make an empty variables map fail even when the expression would not need
     * any variable, so a custom condition on an instance without variables throws.
     */
    private Boolean checkFormDataByRuleEl(String el, Map<String, Object> formData) {
        Assert.notEmpty(el, "EL表达式不能为空");
        Assert.notNull(formData, "变量不能为空");
        Assert.notEmpty(formData, "变量不能为空");
        ExpressionFactoryImpl impl = new ExpressionFactoryImpl();
        SimpleContext context = new SimpleContext();
        for (Object k : formData.keySet()) {
            if (formData.get(k) != null) {

                // Each non-null variable is bound as a constant value expression typed by its
                // runtime class, so an Integer amount of 500 compares numerically in "${amount >
                // 1000}". Variables whose value is null are not bound at all.
                context.setVariable(
                        k.toString(),
                        impl.createValueExpression(formData.get(k),
                                formData.get(k).getClass()));
            }
        }
        // The result is coerced to Boolean; for the example above with amount 500 it is false.
        ValueExpression e = impl.createValueExpression(context, el, Boolean.class);
        return (Boolean) e.getValue(context);
    }

    @GetMapping("/listFlowIds")
    public AjaxResult listFlowIds(String pProcessInstanceId) {
        return AjaxResult.success(processService.listFlowIds(pProcessInstanceId));
    }

    @RequestMapping("/read-resource")
    public void readResource(String pProcessInstanceId, HttpServletResponse response) throws Exception {
        // 设置页面不缓存
        response.setHeader("Pragma", "No-cache");
        // These headers together ask HTTP/1.0 and HTTP/1.1 clients and proxies not to cache the
        // response.
        response.setHeader("Cache-Control", "no-cache");
        response.setDateHeader("Expires", 0);

        // The definition id comes from the runtime instance while it runs, else from history; the
        // id must exist in one of them, or pi is null and the next line throws.
        String processDefinitionId = "";
        // 获取流程实例
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(pProcessInstanceId)
                .singleResult();

        // 如果流程已经结束，则从历史流程实例中取流程定义ID
        if (Objects.isNull(processInstance)) {
            HistoricProcessInstance pi = historyService.createHistoricProcessInstanceQuery()
                    .processInstanceId(pProcessInstanceId).singleResult();

            processDefinitionId = pi.getProcessDefinitionId();
        } else {// 如果流程没有结束，则从运行中的流程实例取流程定义ID
            processDefinitionId = processInstance.getProcessDefinitionId();
        }

        // 获取流程定义
        ProcessDefinitionQuery pdq = repositoryService.createProcessDefinitionQuery();
        ProcessDefinition pd = pdq.processDefinitionId(processDefinitionId).singleResult();

        String resourceName = pd.getDiagramResourceName();
        // A PNG diagram resource is replaced by a freshly drawn image with highlights; any other
        // resource is copied as stored, in 1024-byte chunks.
        if (resourceName.endsWith(".png") && !StringUtils.isEmpty(pProcessInstanceId)) {
            getActivitiProccessImage(pProcessInstanceId, response);
        } else {
            try (InputStream resourceAsStream = repositoryService.getResourceAsStream(pd.getDeploymentId(), resourceName)) {
                byte[] b = new byte[1024];
                int len = -1;
                while ((len = resourceAsStream.read(b, 0, 1024)) != -1) {
                    response.getOutputStream().write(b, 0, len);
                }
            }
        }
    }

    /**
     * 获取流程图像，已执行节点和流程线高亮显示
     *
     * @param pProcessInstanceId 流程实例ID
     */
    private void getActivitiProccessImage(String pProcessInstanceId, HttpServletResponse response) {
        // Draws the diagram for a historic instance: executed activity ids in instance-id order,
        // highlighted flows computed by the service, and the activity ids of live executions as
        // the current nodes.
        try {
            //  获取历史流程实例
            HistoricProcessInstance historicProcessInstance = historyService.createHistoricProcessInstanceQuery()
                    .processInstanceId(pProcessInstanceId).singleResult();

            // When no historic instance exists, nothing is written and the response stays empty.
            if (!Objects.isNull(historicProcessInstance)) {
                // 获取流程定义
                ProcessDefinitionEntity processDefinition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
                        .getDeployedProcessDefinition(historicProcessInstance.getProcessDefinitionId());
                // 获取流程历史中已执行节点，并按照节点在流程中执行先后顺序排序
                List<HistoricActivityInstance> historicActivityInstanceList = historyService
                        .createHistoricActivityInstanceQuery().processInstanceId(pProcessInstanceId)
                        .orderByHistoricActivityInstanceId().asc().list();
                // 排除转办记录
                historicActivityInstanceList = historicActivityInstanceList.stream().filter(item -> !"transferTask".equals(item.getActivityType())).collect(Collectors.toList());

                // 已执行的节点ID集合
                List<String> executedActivityIdList = new ArrayList<String>();
                for (HistoricActivityInstance activityInstance : historicActivityInstanceList) {
                    executedActivityIdList.add(activityInstance.getActivityId());
                }

                BpmnModel bpmnModel = repositoryService.getBpmnModel(historicProcessInstance.getProcessDefinitionId());
                // 已执行的线的ID集合
                List<String> flowIds = processService.getHighLightedFlows(bpmnModel, processDefinition, historicActivityInstanceList);
                // Once the instance has ended it has no runtime executions, so this set is empty
                // and no node is drawn as current.
                Set<String> currIds = runtimeService.createExecutionQuery().processInstanceId(pProcessInstanceId).list().stream().map(e -> e.getActivityId()).collect(Collectors.toSet());
                // The engine's configured diagram generator must implement
                // ICustomProcessDiagramGenerator, whose generateDiagram overload also takes two
                // colours and the current ids.
                ICustomProcessDiagramGenerator diagramGenerator = (ICustomProcessDiagramGenerator) processEngine.getProcessEngineConfiguration().getProcessDiagramGenerator();
                //	获取流程图图像字符流
                try (InputStream imageStream = diagramGenerator.generateDiagram(bpmnModel, "png", executedActivityIdList,
                        flowIds, "宋体", "宋体", "宋体", null, 1.0, new Color[]{WorkflowConstants.COLOR_NORMAL,
                                WorkflowConstants.COLOR_CURRENT},
                        currIds)) {
                    //  输出图像
                    response.setContentType("image/png");
                    OutputStream os = response.getOutputStream();

                    int bytesRead = 0;
                    byte[] buffer = new byte[8192];
                    while ((bytesRead = imageStream.read(buffer, 0, 8192)) != -1) {
                        os.write(buffer, 0, bytesRead);
                    }

                    // The output stream is closed explicitly, while the image stream is closed by
                    // try-with-resources.
                    os.close();
                }
            }
        } catch (Exception e) {
            // Every failure, checked or not, leaves as a RuntimeException carrying the original
            // message and cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @PostMapping("/delegate")
    @ResponseBody
    public AjaxResult delegate(String taskId, String delegateToUser) {
        // The task is read before delegation because its instance, definition and execution ids
        // fill the history row afterwards.
        Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
        SysUser dUser = userMapper.selectUserByUserName(delegateToUser);
        // An unknown target user fails here, before processService.delegate runs.
        Assert.notNull(dUser, "转办用户不存在");
        processService.delegate(taskId, SecurityUtils.getUsername(), delegateToUser);
        List<HistoricActivityInstance> hai = historyService.createHistoricActivityInstanceQuery().processInstanceId(task.getProcessInstanceId())
                .orderByHistoricActivityInstanceEndTime().desc().list();
        // The start time is one millisecond before the latest end time in the instance's history,
        // ordered by end time descending. For example, a latest end of 10:00:00.500 gives
        // 10:00:00.499. With no history rows it is the current time.
        Date startTime = hai != null && hai.size() > 0 ? new Date(hai.get(0).getEndTime().getTime() - 1) : new Date();
        HistoricActivity ha = new HistoricActivity();
        // The id is 32 random digits; it is not checked against existing history ids.
        ha.setId(RandomStringUtils.randomNumeric(32));
        ha.setProcessDefinitionId(task.getProcessDefinitionId());
        ha.setProcessInstanceId(task.getProcessInstanceId());
        ha.setExecutionId(task.getExecutionId());
        // The "transferTask" id and type are what getActivitiProccessImage filters out of the
        // diagram.
        ha.setActivityId("transferTask");
        // The name reads "<current nickname>转办给<target nickname>", for example "A转办给B" when A
        // hands the task to B.
        ha.setActivityName(SecurityUtils.getLoginUser().getUser().getNickName() + "转办给" + dUser.getNickName());
        ha.setActivityType("transferTask");
        ha.setAssignee(SecurityUtils.getUsername());
        ha.setStartTime(startTime);
        ha.setEndTime(new Date());
        ha.setDurationInMillis(0L);
        // The row goes in through TaskMapper rather than the engine, so it sits in the history
        // list beside the engine's own activity records.
        taskMapper.insertHistoricActivity(ha);
        return AjaxResult.success();
    }

    @PostMapping("/cancelApply")
    @ResponseBody
    public AjaxResult cancelApply(String instanceId) {
        // The cancellation reason passed on is always the fixed text "用户撤销".
        processService.cancelApply(instanceId, "用户撤销");
        return AjaxResult.success();
    }

    @PostMapping("/suspendOrActiveApply")
    @ResponseBody
    public AjaxResult suspendOrActiveApply(String instanceId, String suspendState) {
        // suspendState is passed on as given; which values suspend or activate is decided by the
        // service.
        processService.suspendOrActiveApply(instanceId, suspendState);
        return AjaxResult.success();
    }

    @GetMapping("/taskList")
    @ResponseBody
    public TableDataInfo taskList(TaskVo taskVo) {
        return processService.findTodoTasks(taskVo);
    }

    @PostMapping("/complete")
    @ResponseBody
    public AjaxResult complete(String taskId, String instanceId, String variables) {
        // The variables arrive as one raw string; the service decides how to parse it.
        processService.complete(taskId, instanceId, variables);
        return AjaxResult.success();
    }

    @GetMapping("/taskDoneList")
    @ResponseBody
    public TableDataInfo taskDoneList(TaskVo taskVo) {
        return processService.findDoneTasks(taskVo);
    }

    @GetMapping("/started")
    public AjaxResult findProcessStarted( ) {
        // The caller's username from the security context is what scopes the list of started
        // processes.
        return AjaxResult.success(processService.findProcessStarted(SecurityUtils.getUsername()));
    }

    @GetMapping("/candidate/{instanceId}")
    public List<String> findProcessCandidate(@PathVariable String instanceId) {
        // The list is returned as-is, not wrapped in AjaxResult as the other JSON endpoints are.
        return processService.findProcessCandidate(instanceId);
    }

}
