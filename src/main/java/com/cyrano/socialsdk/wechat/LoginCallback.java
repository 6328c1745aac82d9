package com.cyrano.socialsdk.wechat;

public interface LoginCallback {

    void onResult(int code, String message);
}
