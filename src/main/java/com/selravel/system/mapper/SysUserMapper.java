/*
 * MyBatis mapper that looks up a user by name for login.
 */
package com.selravel.system.mapper;

import com.selravel.common.core.domain.entity.SysUser;

/**
 * 用户表 数据层
 */
public interface SysUserMapper {

    SysUser selectUserByUserName(String userName);
}
