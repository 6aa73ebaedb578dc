/*
 * Marks a method for operation logging with a title and a required BusinessType. It is kept at
 * runtime so it can be read while the application runs.
 */
package com.selravel.common.annotation;

import com.selravel.common.enums.BusinessType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志记录
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Log {
    String title() default "";

    /**
     * This element has no default, so every use of the annotation must set it.
     */
    BusinessType businessType();
}
