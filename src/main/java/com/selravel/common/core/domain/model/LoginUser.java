/*
 * Adapts a SysUser to Spring Security's UserDetails so it can act as the authenticated principal.
 * It grants no authorities and reports the account as always usable; SecurityUtils reads the user
 * name back through getUsername.
 */
package com.selravel.common.core.domain.model;

import com.selravel.common.core.domain.entity.SysUser;

import java.util.Collection;
import java.util.Collections;

import lombok.Getter;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 登录用户身份
 */
@Getter
public class LoginUser implements UserDetails {

    private final SysUser user;

    public LoginUser(SysUser user) {
        this.user = user;
    }

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        // The list is empty because role checks go through the PermissionService bean, not through
        // granted authorities.
        return Collections.emptyList();
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        // This user name becomes the engine's assignee, candidate and starter identity, through
        // SecurityUtils.
        return user.getUserName();
    }

    @Override
    public boolean isAccountNonExpired() {
        // Expiry, locking, credential expiry and the enabled flag are never checked; all four
        // methods return true.
        return true;
    }

    @Override
    public boolean isAccountNonLocked() {
        return true;
    }

    @Override
    public boolean isCredentialsNonExpired() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
