/*
 * Receives either a navigation target Uri or a cancellation.
 */
package com.cyrano.client.weex.component.navigator;

import android.net.Uri;

public interface NavigationListener {

    /**
     * 跳转回调
     */
    void onNavigate(Uri uri);

    /**
     * 取消回调
     */
    void onCancel();
}
