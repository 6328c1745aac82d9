/* Stand-in for the Weex engine (a renderer, not rebuilt here): modules and components are registered by name; a render
 * makes one plain view showing the bundle's name. See README, "Stand-ins". */
package com.taobao.weex;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.taobao.weex.common.WXRenderStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the engine. render makes its root view once (a TextView with the bundle's name) and reports it to the
 * render listener on the main looper; rendering an instance again keeps that view. Events fired to the page are kept
 * in firedEvents, for a run to read.
 */
public class WXSDKInstance {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IWXRenderListener listener;
    private View rootView;
    private boolean destroyed;
    public final List<String> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        this.listener = listener;
    }

    /**
     * These lifecycle calls do nothing here, whereas Weex passes them on to the page's modules and
     * components.
     */
    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
        destroyed = true;
        listener = null;
    }

    /**
     * The event only reaches the log and firedEvents here; no page script receives it, as it would
     * in Weex.
     */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        Log.d("WXSDKInstance", "event " + eventName + " " + params);
        firedEvents.add(eventName);
    }

    public void render(final String pageName, String template, Map<String, Object> options, String jsonInitData,
                       WXRenderStrategy strategy) {
        if (destroyed || rootView != null) {
            return;
        }
        TextView view = new TextView(context);
        view.setText(pageName);
        rootView = view;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onViewCreated(WXSDKInstance.this, rootView);
                    listener.onRenderSuccess(WXSDKInstance.this, rootView.getWidth(), rootView.getHeight());
                }
            }
        });
    }
}
