/*
 * Starts the Spring Boot application and registers every MyBatis mapper interface in the activiti
 * and system mapper packages, so that TaskMapper, SysUserMapper and SealWorkflowMapper can be
 * injected without annotations.
 */
package com.selravel;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动程序
 * Activiti 6 的安全自动配置是为 Spring Boot 1 写的，故排除；登录由 framework.SecurityConfig 负责。
 */
@SpringBootApplication(exclude = org.activiti.spring.boot.SecurityAutoConfiguration.class)
@MapperScan({"com.selravel.activiti.mapper", "com.selravel.system.mapper"})
public class SelravelApplication {

    public static void main(String[] args) {
        SpringApplication.run(SelravelApplication.class, args);
    }
}
