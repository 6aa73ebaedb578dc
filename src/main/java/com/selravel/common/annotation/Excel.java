/*
 * Marks a field as one export column. ExcelUtil reads it through reflection, so the annotation
 * needs runtime retention and can only be placed on fields.
 */
package com.selravel.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 导出Excel的列
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Excel {
    String name() default ""; //列头

    /**
     * ExcelUtil multiplies this by 256 to get POI column-width units.
     */
    double width() default 16; //列宽，以字符计

    String dateFormat() default ""; //日期格式，如 yyyy-MM-dd

    String readConverterExp() default ""; //读取内容转表达式
}
