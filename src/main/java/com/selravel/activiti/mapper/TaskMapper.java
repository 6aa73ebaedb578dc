/*
 * MyBatis mapper, picked up by the application's mapper scan, that reads and writes historic
 * activity rows, including transfer records.
 */
package com.selravel.activiti.mapper;

import com.selravel.activiti.domain.HistoricActivity;

import java.util.List;

/**
 * 流程历史节点 数据层
 */
public interface TaskMapper {

    int insertHistoricActivity(HistoricActivity historicActivity);

    /**
     * 流程实例的任务和转办记录，先开始的在前
     */
    List<HistoricActivity> selectHistoryList(HistoricActivity historicActivity);
}
