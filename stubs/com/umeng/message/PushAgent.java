/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): no push server sends; a run hands an
 * arriving message to PushAgent.deliverMessage (shown or handled by the registered message handler) and a tap
 * to PushAgent.clickMessage (routed by the message's after_open to the registered click handler), each on the
 * main thread. See README, "Stand-ins". */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, String> aliases = new HashMap<String, String>();
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private String deviceToken;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** One agent per application (a new one when the host creates a new application, as tests do). */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /** The stand-in plays no sound, so it does not keep the mode. */
    public void setNotificationPlaySound(int mode) {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    /** Registers this device: the callback gets a device token (one per process) on the main thread. */
    public void register(final IUmengRegisterCallback callback) {
        // Unlike the library, which gets the device token from its push server and can report
        // failure, this stub makes a random one locally and never calls onFailure.
        if (deviceToken == null) {
            deviceToken = UUID.randomUUID().toString().replace("-", "");
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public String getRegistrationId() {
        return deviceToken;
    }

    /**
     * Empty in this stub, while the library records the app start here for its push statistics.
     */
    public void onAppStart() {
    }

    /**
     * The library binds the alias through its server; this stub only keeps it in memory, one alias
     * per type, and always reports success.
     */
    public void addAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        synchronized (aliases) {
            aliases.put(type, alias);
        }
        answer(callback, true, "alias " + type + ":" + alias + " added");
    }

    public void deleteAlias(final String alias, final String type, final UTrack.ICallBack callback) {
        boolean removed;
        synchronized (aliases) {
            removed = alias != null && alias.equals(aliases.get(type));
            if (removed) {
                aliases.remove(type);
            }
        }
        answer(callback, removed, removed ? "alias " + type + ":" + alias + " deleted" : "no such alias");
    }

    /** The alias set for a type, or null. */
    public String getAlias(String type) {
        synchronized (aliases) {
            return aliases.get(type);
        }
    }

    /** Hands an arriving message to the message handler on the main thread: a custom one to dealWithCustomMessage. */
    public void deliverMessage(final UMessage msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (UMessage.DISPLAY_TYPE_CUSTOM.equals(msg.display_type)) {
                    messageHandler.dealWithCustomMessage(context, msg);
                } else {
                    messageHandler.dealWithNotificationMessage(context, msg);
                }
            }
        });
    }

    /** Hands a tap on the message's notification to the click handler on the main thread. */
    public void clickMessage(final UMessage msg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                clickHandler.handleMessage(context, msg);
            }
        });
    }

    private void answer(final UTrack.ICallBack callback, final boolean ok, final String message) {
        if (callback != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMessage(ok, message);
                }
            });
        }
    }
}
