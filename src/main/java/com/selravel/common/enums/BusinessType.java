/*
 * The kinds of operation an @Log annotation can record.
 */
package com.selravel.common.enums;

/**
 * 业务操作类型
 */
public enum BusinessType {
    INSERT, UPDATE, DELETE, EXPORT
}
