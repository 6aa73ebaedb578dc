/*
 * Bean named ss, so method-security expressions such as @ss.hasPermi(...) resolve. It returns true
 * for any permission string.
 */
package com.selravel.framework;

import org.springframework.stereotype.Service;

/**
 * 权限的替身：@PreAuthorize("@ss.hasPermi(...)") 所用，登录用户拥有所有权限
 */
@Service("ss")
public class PermissionService {

    public boolean hasPermi(String permission) {
        return true;
    }
}
