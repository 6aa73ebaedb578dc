/*
 * Base fields for process-backed business records: an auto-increment key, audit columns that
 * MyBatis-Plus fills on insert or update, and three non-column fields that are filled in memory
 * when records are read.
 */
package com.selravel.activiti.domain;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;

import java.util.Date;

import lombok.Data;

/**
 * 流程表单的公共字段：主键、创建与更新信息，以及 richProcessField 填入的流程字段
 */
@Data
public class ProcessEntity {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Filled by the registered MetaObjectHandler, which uses this exact field name.
     */
    @TableField(fill = FieldFill.INSERT)
    private String createBy;

    @TableField(fill = FieldFill.INSERT)
    private Date createTime;

    @TableField(fill = FieldFill.UPDATE)
    private String updateBy;

    @TableField(fill = FieldFill.UPDATE)
    private Date updateTime;

    /**
     * exist = false keeps this field out of generated SQL, so it only carries values set in code.
     */
    @TableField(exist = false)
    private String taskId; //当前任务id，多个逗号隔开

    @TableField(exist = false)
    private String taskName; //当前任务名称，多个逗号隔开；流程结束为"已结束"

    @TableField(exist = false)
    private String suspendState; //1 激活，2 挂起
}
