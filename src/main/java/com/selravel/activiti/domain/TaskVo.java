/*
 * Used both as the filter for task-list queries (processKey, taskName, pageNum, pageSize) and as
 * each returned row. A null page field falls back to page 1 with 10 rows.
 */
package com.selravel.activiti.domain;

import java.util.Date;

import lombok.Data;

/**
 * 待办、已办任务的查询条件和列表行
 */
@Data
public class TaskVo {
    private String taskId;
    private String taskName;
    private String instanceId;
    private String processKey;
    private String assignee;
    private Date createTime;
    private Date endTime;
    private Integer pageNum;
    private Integer pageSize;
}
