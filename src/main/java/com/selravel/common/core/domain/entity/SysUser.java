/*
 * User row read from sys_user by user name. The password field holds the stored hash that the
 * login check compares against.
 */
package com.selravel.common.core.domain.entity;

import lombok.Data;

/**
 * 用户对象 sys_user
 */
@Data
public class SysUser {
    private Long userId;
    private String userName;
    private String nickName;
    private String password;
}
