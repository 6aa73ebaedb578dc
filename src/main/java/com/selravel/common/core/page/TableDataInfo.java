/*
 * Page response with the rows, the total match count, and a fixed success code and message.
 */
package com.selravel.common.core.page;

import java.util.List;

import lombok.Data;

/**
 * 表格分页数据
 */
@Data
public class TableDataInfo {
    private long total; //总记录数
    private List<?> rows; //列表数据
    private int code;
    private String msg;

    public TableDataInfo(List<?> rows, long total) {
        this.rows = rows;
        this.total = total;
        // Every instance reports code 200, so an empty result still counts as success.
        this.code = 200;
        this.msg = "查询成功";
    }
}
