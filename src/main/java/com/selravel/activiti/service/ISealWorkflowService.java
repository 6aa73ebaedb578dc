/*
 * SealWorkflow service that builds on the CRUD methods inherited from MyBatis-Plus IService. The
 * generic generateBusForm wraps each given business entity in a SealBusForm and declares a checked
 * exception.
 */
package com.selravel.activiti.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.vo.SealBusForm;

import java.util.List;

/**
 * 业务流程 服务层
 */
public interface ISealWorkflowService extends IService<SealWorkflow> {

    boolean updateReadUsers(Long id, String taskId, String user, boolean read);

    List<SealWorkflow> queryStartList(String user);

    List<SealWorkflow> queryList(SealWorkflow sealWorkflow);

    <T> List<SealBusForm<T>> generateBusForm(List<T> busEntityList, Object[] flowKey) throws Exception;
}
