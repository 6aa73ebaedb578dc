/*
 * Helpers for reading the logged-in user from Spring Security's thread-bound context, and for
 * checking the administrator id.
 */
package com.selravel.common.utils;

import com.selravel.common.core.domain.model.LoginUser;

import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 安全服务工具类
 */
public class SecurityUtils {

    public static LoginUser getLoginUser() {
        // Needs an authenticated request whose principal is a LoginUser; an anonymous principal
        // fails the cast.
        return (LoginUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
    }

    public static String getUsername() {
        return getLoginUser().getUsername();
    }

    /**
     * 用户 1 是管理员
     */
    public static boolean isAdmin(Long userId) {
        // The null check comes before the comparison because unboxing a null Long would throw.
        return userId != null && 1L == userId;
    }
}
