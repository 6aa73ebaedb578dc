/*
 * Declares data-access operations for BizLeave records, with the same six-operation shape as
 * BizExampleDemoMapper.
 */
package com.selravel.activiti.mapper;

import com.selravel.activiti.domain.BizLeave;

import java.util.List;

public interface BizLeaveMapper {
    public BizLeave selectBizLeaveById(Long id);

    public List<BizLeave> selectBizLeaveList(BizLeave bizLeave);

    public int insertBizLeave(BizLeave bizLeave);

    public int updateBizLeave(BizLeave bizLeave);

    public int deleteBizLeaveById(Long id);

    /**
     * Bulk form of deleteBizLeaveById, taking several ids at once.
     */
    public int deleteBizLeaveByIds(Long[] ids);
}
