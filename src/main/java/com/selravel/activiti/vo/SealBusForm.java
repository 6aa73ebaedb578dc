/*
 * Pairs one business entity with its workflow record, as built by generateBusForm.
 */
package com.selravel.activiti.vo;

import com.selravel.activiti.domain.SealWorkflow;

import lombok.Data;

/**
 * 业务表单与流程表单组合
 */
@Data
public class SealBusForm<T> {

    private T busForm; //业务表单数据
    private SealWorkflow busFlow; //流程表单数据

}
