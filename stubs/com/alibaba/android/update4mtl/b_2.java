/* Stand-in for the update SDK (com.alibaba.android.update / update4mtl, a check-and-download service, not
 * rebuilt here): the check asks the local replacement server (GET <app host>/update/check, through
 * ServerSetting.rewrite), whose stored update (none by default) gives the priority; UpdateService downloads the
 * file and records its path and md5 in the SDK preferences. See README, "Stand-ins". */
package com.alibaba.android.update4mtl;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.android.a.a.c_2;
import com.cyrano.client.common.Mode;
import com.cyrano.client.common.ServerUrl;
import com.cyrano.client.http.ServerSetting;

import org.json.JSONObject;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The update client. A check runs on its own thread; the handler gets A(ctx) first, then b(ctx, c_2) on
 * the main thread, with a failed c_2 when the server cannot be asked.
 */
public class b_2 {
    public static final String CHECK_PATH = "/update/check";

    private static final b_2 instance = new b_2();

    private final OkHttpClient client = new OkHttpClient();
    private String appId;
    private String ttid;
    private String group;
    private int mode;
    private c silentParams;
    private com.alibaba.android.update.b_2 silentHandler;

    public static b_2 a() {
        return instance;
    }

    /** Gives this client back; the stand-in needs neither the application nor the name (the download group). */
    public b_2 a(Application application, String name) {
        return this;
    }

    /** mode: 0 release, 1 pre-release, 2 test (as the app's AppConfig). */
    public void a(Application application, String appId, String ttid, int mode, String group,
                  com.alibaba.android.a.b.a.a_2 adapter) {
        this.appId = appId;
        this.ttid = ttid;
        this.mode = mode;
        this.group = group;
    }

    /** Registers the handler of background (silent) checks. */
    public void a(c params, com.alibaba.android.update.b_2 handler) {
        silentParams = params;
        silentHandler = handler;
    }

    /** Turns background checking on (one check now, with the registered handler) or off. */
    public void a(Context context, boolean enabled) {
        if (enabled && silentHandler != null) {
            a(context, silentParams, silentHandler);
        }
    }

    public void a(final Context context, final c params, final com.alibaba.android.update.b_2 handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        handler.A(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final c_2 response = check(context, params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.b(context, response);
                    }
                });
            }
        }, "update-check").start();
    }

    private c_2 check(Context context, c params) {
        Mode serverMode = mode == 1 ? Mode.PUB : mode == 2 ? Mode.TES : Mode.REL;
        HttpUrl parsed = HttpUrl.parse(ServerSetting.rewrite(ServerUrl.getBaseUrl(serverMode) + CHECK_PATH));
        if (parsed == null) {
            return new c_2(false, null);
        }
        HttpUrl.Builder url = parsed.newBuilder()
                .addQueryParameter("appId", appId)
                .addQueryParameter("ttid", ttid)
                .addQueryParameter("group", group)
                .addQueryParameter("version", d.y(context));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Response response = null;
        try {
            response = client.newCall(new Request.Builder().url(url.build()).build()).execute();
            if (!response.isSuccessful() || response.body() == null) {
                return new c_2(false, null);
            }
            return new c_2(true, new JSONObject(response.body().string()));
        } catch (Exception e) {
            android.util.Log.w("UpdateSDK", "update check failed: " + e);
            return new c_2(false, null);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }
}
