/*
 * Receives URL and custom-action notification clicks forwarded by PushImpl.
 */
package com.cyrano.client.config.push;

import android.content.Context;

import org.json.JSONObject;

public interface PushCallback {
    void onOpenUrl(Context context, String url);
    void onCustomAction(Context context, JSONObject jsonObject);
}
