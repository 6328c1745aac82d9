package com.cyrano.client.router;

import android.net.Uri;
import android.os.Bundle;

/**
 * 页面跳转的执行者（MainActivity），PageRouter 在 UI 线程上调用
 */
public interface PageNavigationListener {
    /**
     * 打开原生页面，args 不为 null
     */
    void startNativePage(String name, Bundle args);

    /**
     * 打开 weex 页面，params 为 "/weex/<bundle>?query"
     */
    void startWeexPage(String bundle, Uri params);

    /**
     * 打开 http(s) 网页
     */
    void startWebPage(Uri params);

    /**
     * 关闭当前页面
     */
    void backPage();
}
