package com.selravel.activiti.service;

import com.selravel.activiti.domain.HistoricActivity;
import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.domain.TaskVo;
import com.selravel.activiti.vo.FlowIdVo;
import com.selravel.common.core.page.TableDataInfo;

import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;

/**
 * 流程 服务层
 */
public interface IProcessService {

    List<HistoricActivity> selectHistoryList(HistoricActivity historicActivity);

    /**
     * Returns the node ids, the taken flow ids and the current activity ids used to highlight one
     * instance's diagram.
     */
    FlowIdVo listFlowIds(String instanceId);

    List<String> getHighLightedFlows(BpmnModel bpmnModel, ProcessDefinitionEntity processDefinitionEntity, List<HistoricActivityInstance> historicActivityInstances);

    void delegate(String taskId, String fromUser, String delegateToUser);

    void cancelApply(String instanceId, String deleteReason);

    void suspendOrActiveApply(String instanceId, String suspendState);

    TableDataInfo findTodoTasks(TaskVo taskVo);

    /**
     * variables is a JSON object string; a blank value completes the task with no variables.
     */
    void complete(String taskId, String instanceId, String variables);

    TableDataInfo findDoneTasks(TaskVo taskVo);

    List<Map<String, Object>> findProcessStarted(String username);

    List<String> findProcessCandidate(String instanceId);

    /**
     * Sets the taskId, taskName and suspendState fields in place and returns nothing.
     */
    void richProcessField(SealWorkflow sealWorkflow);
}
