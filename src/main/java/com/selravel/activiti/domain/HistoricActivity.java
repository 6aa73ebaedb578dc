/*
 * Plain row for a historic activity, with accessors generated by Lombok. TaskMapper both writes
 * these rows and reads them back as an instance's history list.
 */
package com.selravel.activiti.domain;

import java.util.Date;

import lombok.Data;

/**
 * 流程历史节点（ACT_HI_ACTINST），也用于记录转办
 */
@Data
public class HistoricActivity {
    private String id;
    private String processDefinitionId;
    private String processInstanceId;
    private String executionId;
    private String activityId;
    private String activityName;
    private String activityType;
    private String assignee;
    private Date startTime;
    private Date endTime;
    /**
     * For a finished activity this is the gap between startTime and endTime, in milliseconds.
     */
    private Long durationInMillis;
}
