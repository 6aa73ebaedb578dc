/*
 * Exposes REST endpoints under /activiti/workflow that list, export, fetch, create, update, delete
 * and mark-as-read SealWorkflow records, handing all data work to ISealWorkflowService. The CRUD
 * and export endpoints carry @PreAuthorize permission strings of the form
 * activiti:workflow:action, and export and the write operations are recorded through @Log. The two
 * list endpoints call startPage before querying and wrap the result with getDataTable. The start
 * list and the read marker take the current login name from SecurityUtils.
 */
package com.selravel.activiti.controller;

import com.selravel.activiti.domain.SealWorkflow;
import com.selravel.activiti.service.ISealWorkflowService;
import com.selravel.common.annotation.Log;
import com.selravel.common.core.controller.BaseController;
import com.selravel.common.core.domain.AjaxResult;
import com.selravel.common.core.page.TableDataInfo;
import com.selravel.common.enums.BusinessType;
import com.selravel.common.utils.SecurityUtils;
import com.selravel.common.utils.poi.ExcelUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 业务流程 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/activiti/workflow")
public class SealWorkflowController extends BaseController {

    /**
     * Every endpoint below goes through this service; the controller keeps no state of its own.
     */
    @Autowired
    private ISealWorkflowService iSealWorkflowService;

    /**
     * 当前用户发起的所有事务列表
     */
    @GetMapping("/list/start")
    public TableDataInfo listStart(@RequestParam Map params) {
        // startPage comes from BaseController and runs before the query, and getDataTable wraps
        // the returned list as the table response; the only filter passed is the login name.
        startPage();
        List<SealWorkflow> list = iSealWorkflowService.queryStartList(SecurityUtils.getUsername());
        return getDataTable(list);
    }

    /**
     * 更新读取的用户信息，用于标识已阅的人
     */
    @GetMapping("/read/{id}/{taskId}/{read}")
    public AjaxResult updateReadUsers(@PathVariable("id") Long id, @PathVariable("taskId") String taskId, @PathVariable("read") String read) {
        // Only the exact path value "1" becomes true, and "0", "true" or anything else becomes
        // false; for example /read/7/abc/1 passes id 7, task abc, the current username and true.
        return AjaxResult.success(iSealWorkflowService.updateReadUsers(id, taskId, SecurityUtils.getUsername(), "1".equals(read)));
    }

    /**
     * 查询业务流程列表
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:list')")
    @GetMapping("/list")
    public TableDataInfo list(SealWorkflow sealWorkflow) {
        // Same paging pattern as listStart, but it filters by whatever SealWorkflow fields Spring
        // bound from the query string.
        startPage();
        List<SealWorkflow> list = iSealWorkflowService.queryList(sealWorkflow);
        return getDataTable(list);
    }

    /**
     * 导出业务流程列表
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:export')")
    @Log(title = "业务流程", businessType = BusinessType.EXPORT)
    @GetMapping("/export")
    public AjaxResult export(SealWorkflow sealWorkflow) {
        // Unlike list, no startPage call comes before this query, and the list goes to ExcelUtil
        // under the name "workflow" instead of getDataTable.
        List<SealWorkflow> list = iSealWorkflowService.queryList(sealWorkflow);
        ExcelUtil<SealWorkflow> util = new ExcelUtil<SealWorkflow>(SealWorkflow.class);
        return util.exportExcel(list, "workflow");
    }

    /**
     * 获取业务流程详细信息
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:query')")
    @GetMapping(value = "/{id}")
    public AjaxResult getInfo(@PathVariable("id") Long id) {
        return AjaxResult.success(iSealWorkflowService.getById(id));
    }

    /**
     * 新增业务流程
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:add')")
    @Log(title = "业务流程", businessType = BusinessType.INSERT)
    @PostMapping
    public AjaxResult add(@RequestBody SealWorkflow sealWorkflow) {
        // toAjax receives 1 when save reports success and 0 otherwise.
        return toAjax(iSealWorkflowService.save(sealWorkflow) ? 1 : 0);
    }

    /**
     * 修改业务流程
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:edit')")
    @Log(title = "业务流程", businessType = BusinessType.UPDATE)
    @PutMapping
    public AjaxResult edit(@RequestBody SealWorkflow sealWorkflow) {
        // Same boolean-to-1-or-0 mapping as add.
        return toAjax(iSealWorkflowService.updateById(sealWorkflow) ? 1 : 0);
    }

    /**
     * 删除业务流程
     */
    @PreAuthorize("@ss.hasPermi('activiti:workflow:remove')")
    @Log(title = "业务流程", businessType = BusinessType.DELETE)
    @DeleteMapping("/{ids}")
    public AjaxResult remove(@PathVariable Long[] ids) {
        // Spring turns a comma-separated path such as /3,5 into the array {3, 5}, which
        // Arrays.asList wraps for removeByIds; the result maps to 1 or 0 as in add.
        return toAjax(iSealWorkflowService.removeByIds(Arrays.asList(ids)) ? 1 : 0);
    }
}
