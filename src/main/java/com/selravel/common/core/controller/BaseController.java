/*
 * Base class for controllers. It provides request-driven paging through PageHelper, wraps a result
 * list with its total, and turns an affected-row count into a success or error message.
 */
package com.selravel.common.core.controller;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.selravel.common.core.domain.AjaxResult;
import com.selravel.common.core.page.TableDataInfo;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * web层通用数据处理
 */
public class BaseController {

    /**
     * 按请求的 pageNum、pageSize 为紧随其后的一次查询分页
     */
    protected void startPage() {
        javax.servlet.http.HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        // A parameter that is missing or not a number falls back to page 1 with 10 rows.
        int pageNum = NumberUtils.toInt(request.getParameter("pageNum"), 1);
        int pageSize = NumberUtils.toInt(request.getParameter("pageSize"), 10);
        // PageHelper stores the page on the current thread and applies it to the next MyBatis
        // query only, so this must be called right before the list query.
        PageHelper.startPage(pageNum, pageSize);
    }

    protected TableDataInfo getDataTable(List<?> list) {
        // When the list comes from a paged query, PageInfo reads the full match count from it. For
        // a plain list, the total is simply the list's size.
        return new TableDataInfo(list, new PageInfo<>(list).getTotal());
    }

    protected AjaxResult toAjax(int rows) {
        // Any positive row count counts as success; 0 rows gives the error message.
        return rows > 0 ? AjaxResult.success() : AjaxResult.error();
    }
}
