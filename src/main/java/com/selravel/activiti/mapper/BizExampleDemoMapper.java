/*
 * Declares data-access operations for BizExampleDemo records, keyed by a Long id.
 */
package com.selravel.activiti.mapper;

import com.selravel.activiti.domain.BizExampleDemo;

import java.util.List;

public interface BizExampleDemoMapper {
    public BizExampleDemo selectBizExampleDemoById(Long id);

    /**
     * Takes a whole BizExampleDemo as the query argument rather than separate criteria fields.
     */
    public List<BizExampleDemo> selectBizExampleDemoList(BizExampleDemo bizExampleDemo);

    public int insertBizExampleDemo(BizExampleDemo bizExampleDemo);

    public int updateBizExampleDemo(BizExampleDemo bizExampleDemo);

    public int deleteBizExampleDemoById(Long id);

    public int deleteBizExampleDemoByIds(Long[] ids);
}
