/*
 * Response body built as a map, so its keys serialize directly to JSON. The static factories fix
 * code 200 for success and 500 for error.
 */
package com.selravel.common.core.domain;

import java.util.HashMap;

/**
 * 操作消息提醒：JSON 中的 code、msg、data
 */
public class AjaxResult extends HashMap<String, Object> {

    public static final String CODE_TAG = "code";

    public static final String MSG_TAG = "msg";

    public static final String DATA_TAG = "data";

    public AjaxResult(int code, String msg, Object data) {
        put(CODE_TAG, code);
        put(MSG_TAG, msg);
        // A null data argument leaves the data key out entirely instead of writing null.
        if (data != null) {
            put(DATA_TAG, data);
        }
    }

    public static AjaxResult success() {
        return success("操作成功");
    }

    public static AjaxResult success(String msg) {
        return new AjaxResult(200, msg, null);
    }

    /**
     * A String argument binds to success(String), so it becomes msg instead of data; ExcelUtil
     * returns its file name this way.
     */
    public static AjaxResult success(Object data) {
        return new AjaxResult(200, "操作成功", data);
    }

    public static AjaxResult error() {
        return new AjaxResult(500, "操作失败", null);
    }
}
