/*
 * Routes the app's tracking calls to the process-wide UTAnalytics default tracker. initialize
 * registers a callback object that gives the tracker the app version, channel, request signer, log
 * switch and crash settings, then turns off automatic page tracking. After that, pageAppear and
 * pageDisAppear drive the current page that the control click and expose paths read through
 * UTPageHitHelper. Custom hits and global properties go straight to the tracker without that page
 * check. The class keeps no fields, so each method fetches the UTAnalytics singleton anew.
 */
package com.cyrano.client.b.analytics;

import android.app.Application;

import com.alibaba.analytics.a.j;
import com.alibaba.analytics.a.u;
import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;
import com.ta.utdid2.device.UTDevice;
import com.ut.mini.IUTApplication;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.core.sign.IUTRequestAuthentication;
import com.ut.mini.core.sign.UTSecuritySDKRequestAuthentication;
import com.ut.mini.crashhandler.IUTCrashCaughtListner;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Thin adapter over the UT default tracker. initialize must run before any hit, so hits carry app
 * version, channel and request signing.
 */
public class AnalyticsImpl implements AnalyticsTracker {

    @Override
    public void initialize(final Application application, final AppConfig config) {
        // The anonymous IUTApplication captures application and config, so its getters compute
        // their values each time the tracker asks, not once at registration.
        UTAnalytics.getInstance().setAppApplicationInstance(application, new IUTApplication() {
            @Override
            public String getUTAppVersion() {
                return AppUtils.getVersion(application);
            }

            @Override
            public String getUTChannel() {
                return config.getChannel();
            }

            @Override
            public IUTRequestAuthentication getUTRequestAuthInstance() {
                // A new signer is built from the config's app key on every call of this getter.
                return new UTSecuritySDKRequestAuthentication(config.getAppKey());
            }

            @Override
            public boolean isUTLogEnable() {
                // UT's own logging follows the app's Logger2 debug switch.
                return Logger2.isDebug();
            }

            @Override
            public boolean isAliyunOsSystem() {
                return false;
            }

            @Override
            public IUTCrashCaughtListner getUTCrashCraughtListener() {
                return null;
            }

            @Override
            public boolean isUTCrashHandlerDisable() {
                // Crash capture is fully off here: the handler is disabled and the listener getter
                // returns null.
                return true;
            }
        });
        // Pages are known only through explicit pageAppear and pageDisAppear calls. Control click
        // and expose hits depend on the current page name they set.
        UTAnalytics.getInstance().turnOffAutoPageTrack();
        // The device UTDID is only written to the debug log, not stored or sent by this class.
        Logger2.debug("Analytics.UTDID:%s", UTDevice.getUtdid(application));
    }

    // 手动page埋点
    @Override
    public void pageAppear(Object page, String pageName) {
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(page, pageName);
    }

    @Override
    public void pageDisAppear(Object page) {
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(page);
    }

    @Override
    public void trackCustomHit(String eventId, Map<String, String> args) {
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(eventId);
        builder.setProperties(args);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void trackControlClick(String key) {
        // Delegates with a fresh empty map, so a plain click and a click with properties share one
        // build path.
        this.trackControlClickWithProperties(key, new HashMap<String, String>());
    }

    @Override
    public void trackControlClickWithProperties(String key, Map<String, String> trackerMap) {
        // Both checks log and drop the hit instead of throwing. A click made outside a pageAppear
        // and pageDisAppear pair is silently lost.
        if (u.isEmpty(key)) {
            j.e("Control name can not be empty.");
            return;
        }

        // The page name comes from the helper's shared current-page state, not from any argument,
        // and an empty value takes the return below.
        String pageName = UTPageHitHelper.getInstance().getCurrentPageName();
        if (u.isEmpty(pageName)) {
            j.e("Please call in at PageAppear and PageDisAppear.");
            return;
        }

        // The event id 2101 and the two empty strings are fixed, so only the page, key and map
        // vary per click.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, 2101,
                key, "", "", trackerMap);

        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void trackControlExpose(String key) {
        this.trackControlExposeWithProperties(key, new HashMap<String, String>());
    }

    @Override
    public void trackControlExposeWithProperties(String key, Map<String, String> trackerMap) {
        if (u.isEmpty(key)) {
            j.e("Control name can not be empty.");
            return;
        }

        String pageName = UTPageHitHelper.getInstance().getCurrentPageName();
        if (u.isEmpty(pageName)) {
            j.e("Please call in at PageAppear and PageDisAppear.");
            return;
        }

        // This is the same build as the click path, except that the event id is 2201.
        UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(pageName, 2201,
                key, "", "", trackerMap);

        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void pageAppearWithProperties(Object page, String pageName, Map<String, String> args) {
        // The page is registered first, and its properties are then updated on the same page
        // object.
        UTAnalytics.getInstance().getDefaultTracker().pageAppear(page, pageName);
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(page, args);
    }

    @Override
    public void setGlobalProperty(String key, String value) {
        // The value passes straight to the tracker, and removeGlobalProperty is the counterpart
        // for the same key.
        UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(key, value);
    }

    @Override
    public void removeGlobalProperty(String key) {
        UTAnalytics.getInstance().getDefaultTracker().removeGlobalProperty(key);
    }
}
