/*
 * Service-layer contract for BizLeave records, mirroring the six BizLeaveMapper signatures.
 */
package com.selravel.activiti.service;

import com.selravel.activiti.domain.BizLeave;

import java.util.List;

public interface IBizLeaveService
{
    public BizLeave selectBizLeaveById(Long id);

    public List<BizLeave> selectBizLeaveList(BizLeave bizLeave);

    public int insertBizLeave(BizLeave bizLeave);

    public int updateBizLeave(BizLeave bizLeave);

    /**
     * Takes an array of ids, for removing several leave records in one call.
     */
    public int deleteBizLeaveByIds(Long[] ids);

    public int deleteBizLeaveById(Long id);
}
