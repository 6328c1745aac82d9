/*
 * Sets up the push SDK, routes notification clicks to an app PushCallback, and manages device
 * aliases. initialize configures the SDK, attaches a message handler and a click handler, then
 * registers the device; the other methods use the PushAgent it saves. The click handler reads the
 * listener field at click time, so setListener may be called before or after initialize.
 */
package com.cyrano.client.config.push;

import android.app.Application;
import android.app.Notification;
import android.content.Context;

import com.cyrano.client.config.AppConfig;
import com.cyrano.client.util.AppUtils;
import com.cyrano.client.util.Logger2;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * pushAgent stays null until initialize runs, so every other method here needs initialize to have
 * been called first.
 */
public class PushImpl implements PushApi {
    private PushAgent pushAgent;
    /**
     * Null until setListener is called; while it is null, URL and custom-action clicks are only
     * logged.
     */
    private PushCallback listener;

    @Override
    public void initialize(Application application, AppConfig appConfig) {
        UMConfigure.setLogEnabled(Logger2.isDebug());
        //参数：上下文、appkey、渠道名称、设备类型（手机）、Push推送业务的secret
        UMConfigure.init(application, appConfig.getUmengAppKey(), appConfig.getChannel() + "@android_" + AppUtils.getVersion(application), UMConfigure.DEVICE_TYPE_PHONE, appConfig.getUmengSecret());

        pushAgent = PushAgent.getInstance(application);
        pushAgent.setNotificationPlaySound(1);

        //消息处理
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                Logger2.debug("dealWithNotificationMessage was called. %s", msg.getRaw());
            }

            @Override
            public void dealWithCustomMessage(Context context, UMessage msg) {
                Logger2.debug("dealWithCustomMessage was called. %s", msg.getRaw());
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Logger2.debug("dealWithCustomMessage was called. %s", msg.getRaw());
                return super.getNotification(context, msg);

            }

        };
        pushAgent.setMessageHandler(messageHandler);

        //消息打开处理
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                Logger2.debug("launchApp was called. %s", msg.getRaw());
                super.launchApp(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                Logger2.debug("openUrl was called. %s", msg.getRaw());
                // The parent method is not called, so opening the URL is left to the listener;
                // with none set, the click only logs.
                if (listener != null) {
                    listener.onOpenUrl(context, msg.url);
                }
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                Logger2.debug("openActivity was called. %s", msg.getRaw());
                super.openActivity(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                Logger2.debug("dealWithCustomAction was called. %s", msg.getRaw());
                // With no listener set, custom actions only log; otherwise the listener gets the
                // message's raw JSON.
                if (listener != null) {
                    listener.onCustomAction(context, msg.getRaw());
                }
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);

        //注册推送服务
        pushAgent.register(new IUmengRegisterCallback() {

            // Registration results are only logged; the device token is not stored anywhere in
            // this class.
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Logger2.debug("onSuccess was called. %s", deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger2.debug("onFailure was called. %s, %s", code, message);
            }
        });


    }

    @Override
    public void onAppStart() {
        pushAgent.onAppStart();
    }

    @Override
    public void addAlias(String alias) {
        // The alias type literal is the same one removeAlias uses, so an alias added here can be
        // deleted there; the outcome is only logged.
        pushAgent.addAlias(alias, "uc_zaozao", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger2.debug("setAlias was called. %b, %s", isSuccess, message);
            }
        });
    }

    @Override
    public void removeAlias(String alias) {
        pushAgent.deleteAlias(alias, "uc_zaozao", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {
                Logger2.debug("deleteAlias was called. %b, %s", isSuccess, message);
            }
        });
    }

    @Override
    public void setListener(PushCallback listener) {
        // Plain field write with no null check; passing null turns click forwarding off.
        this.listener = listener;
    }

}
