/*
 * Service-layer contract for BizExampleDemo records; its six method signatures match those of
 * BizExampleDemoMapper one for one.
 */
package com.selravel.activiti.service;

import com.selravel.activiti.domain.BizExampleDemo;

import java.util.List;

public interface IBizExampleDemoService
{
    public BizExampleDemo selectBizExampleDemoById(Long id);

    public List<BizExampleDemo> selectBizExampleDemoList(BizExampleDemo bizExampleDemo);

    /**
     * Write methods return int, like their mapper counterparts.
     */
    public int insertBizExampleDemo(BizExampleDemo bizExampleDemo);

    public int updateBizExampleDemo(BizExampleDemo bizExampleDemo);

    public int deleteBizExampleDemoByIds(Long[] ids);

    public int deleteBizExampleDemoById(Long id);
}
