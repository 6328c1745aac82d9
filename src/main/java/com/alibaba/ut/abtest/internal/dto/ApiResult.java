/*
 * Generic JSON reply with the keys "ret", "code" and "data". A new result has code 0 unless a code
 * is given.
 */
package com.alibaba.ut.abtest.internal.dto;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.ut.abtest.internal.util.JsonUtils;

public class ApiResult<T> {

    @JSONField(name = "ret")
    private String ret;

    @JSONField(name = "code")
    private int code = 0;

    @JSONField(name = "data")
    private T data;


    public ApiResult() {

    }

    public ApiResult(int code) {
        this.code = code;
    }

    public ApiResult(T data) {
        this.code = 0;
        this.data = data;
    }

    /**
     * When ret is empty, sets it from code before serializing: 0 gives "HY_SUCCESS", any other
     * code, e.g. -1, gives "HY_FAILED". The value stays on the object, so later code changes no
     * longer alter ret.
     */
    public String toJsonString() {
        if(TextUtils.isEmpty(ret)) {
            if(this.code == 0) {
                this.ret = "HY_SUCCESS";
            }else {
                this.ret = "HY_FAILED";
            }
        }
        return JsonUtils.toJson(this);
    }

}
