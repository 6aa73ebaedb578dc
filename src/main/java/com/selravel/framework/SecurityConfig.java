/*
 * Sets up login and method security. Requests under /activiti require HTTP Basic login against
 * sys_user, other paths are open, and @PreAuthorize expressions are enabled.
 */
package com.selravel.framework;

import com.selravel.common.core.domain.entity.SysUser;
import com.selravel.common.core.domain.model.LoginUser;
import com.selravel.system.mapper.SysUserMapper;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;

/**
 * 登录的替身：大程序的令牌登录和角色菜单权限不在本模块中，这里用 HTTP Basic 对 sys_user 登录
 */
@Configuration
@EnableGlobalMethodSecurity(prePostEnabled = true)
public class SecurityConfig {

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
        http.csrf().disable()
                .authorizeRequests().antMatchers("/activiti/**").authenticated().anyRequest().permitAll()
                .and().httpBasic();
        return http.build();
    }

    @Bean
    public UserDetailsService userDetailsService(SysUserMapper userMapper) {
        return username -> {
            SysUser user = userMapper.selectUserByUserName(username);
            if (user == null) {
                // A missing user is reported as UsernameNotFoundException, so the request gets the
                // normal failed-login response.
                throw new UsernameNotFoundException("登录用户：" + username + " 不存在");
            }
            return new LoginUser(user);
        };
    }

    @Bean
    public PasswordEncoder passwordEncoder() {
        // Stored passwords must be BCrypt hashes, because the submitted password is checked
        // against them with this encoder.
        return new BCryptPasswordEncoder();
    }
}
