package com.selravel.activiti.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.selravel.activiti.domain.SealWorkflow;

import java.util.List;

/**
 * 业务流程 数据层
 */
public interface SealWorkflowMapper extends BaseMapper<SealWorkflow> {

    /**
     * 用户发起的申请，新的在前
     */
    List<SealWorkflow> queryStartList(String user);
}
