/*
 * Fills the audit columns through MyBatis-Plus: creator and creation time on insert, updater and
 * update time on update. The field names must match those marked for fill in ProcessEntity.
 */
package com.selravel.framework;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.selravel.common.utils.SecurityUtils;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * 新增时填入创建者和创建时间，修改时填入更新者和更新时间
 */
@Component
public class AuditMetaObjectHandler implements MetaObjectHandler {

    @Override
    public void insertFill(MetaObject metaObject) {
        // Needs a logged-in LoginUser, so inserting outside an authenticated request fails in
        // SecurityUtils.
        setFieldValByName("createBy", SecurityUtils.getUsername(), metaObject);
        setFieldValByName("createTime", new Date(), metaObject);
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        setFieldValByName("updateBy", SecurityUtils.getUsername(), metaObject);
        // A new Date is taken on each call, so the time recorded is when the statement runs.
        setFieldValByName("updateTime", new Date(), metaObject);
    }
}
