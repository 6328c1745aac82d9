/*
 * Singleton that runs a WebSocket session for a timed chat order and shows its countdown and
 * unread count on a floating view. create registers one listener as socket callback and
 * connectivity receiver. openConnection connects, and onConnected sends an encrypted init message.
 * Incoming messages are dispatched by type to receive methods that move chatState through UNOPEN,
 * OPENING, AUTHING, IDLE, COUNTTIME and CHAT. refreshView redraws the view from chatState and
 * starts a one-second handler loop while counting down. create must run before openConnection and
 * the send methods, because they read floatViewRef.
 */
package com.cyrano.zaozao.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.cyrano.client.config.image.ImageHolder;
import com.cyrano.client.b.security.SecurityHelper;
import com.cyrano.client.util.Logger2;
import com.cyrano.client.util.NetworkUtils;
import com.cyrano.client.wslc.MessageCallback;
import com.cyrano.client.wslc.StateCallback;
import com.cyrano.client.wslc.WebSocketManager;
import com.cyrano.zaozao.R;
import com.cyrano.zaozao.user.UserManager;
import com.cyrano.zaozao.widget.FloatView;

import java.lang.ref.WeakReference;

/**
 * 管理ZTalk的所有逻辑<br/>
 * 管理WS长连接。
 */
public class ZTalkCp {

    /**
     * Held weakly so the singleton does not keep the view alive; once cleared, most methods here
     * skip their work.
     */
    private WeakReference<FloatView> floatViewRef;
    /**
     * The application context the connectivity receiver is registered on, so destory can
     * unregister it even after the float view is gone.
     */
    private Context receiverContext;

    /**
     * One instance reused for every order; receiveCountTime overwrites its fields.
     */
    private OrderInfo orderInfo = new OrderInfo();
    private ZTalkCp.ChatState chatState = ChatState.UNOPEN;
    /**
     * Non-null means create has registered the callbacks and receiver; destory sets it back to
     * null so create can register again.
     */
    private ChatSocketListener listener;
    private final int initialNotifyNum = 0;
    /**
     * Messages received in CHAT while the chat screen is not open; refreshView resets it when it
     * shows the notify view.
     */
    private int notifyNum;
    /**
     * True from intoChat until outChat, meaning the user is on the chat screen.
     */
    private boolean inChat;

    /**
     * Outside COUNTTIME and CHAT a fresh instance with zero and null fields is returned, so
     * callers never see an earlier order's data.
     */
    public OrderInfo getOrderInfo() {
        if (chatState == ChatState.COUNTTIME || chatState == ChatState.CHAT) {
            return orderInfo;
        }
        return new OrderInfo();
    }

    /**
     * duration holds seconds until the order begins, negative once it has begun.
     */
    public class OrderInfo {
        public int orderId;
        public int state;
        public int duration;
        public int receiverState;
        public String receiverAvatar;
        public String receiverNickname;
    }

    private enum ChatState {
        UNOPEN, OPENING, AUTHING, IDLE, COUNTTIME, CHAT
    }

    /**
     * The holder class builds the instance on first use, and class initialisation makes that
     * happen once.
     */
    public static ZTalkCp getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static ZTalkCp instance = new ZTalkCp();
    }

    private ZTalkCp() {

    }

    /**
     * Only the first call registers anything; later calls are ignored, even with a different view,
     * and floatViewRef keeps the first view.
     */
    public void create(FloatView floatView) {
        Logger2.debug("create was called");

        if (listener == null) {
            listener = new ChatSocketListener(this);
            WebSocketManager.getInstance().addStateCallback(listener);
            WebSocketManager.getInstance().addMessageCallback(listener);

            floatViewRef = new WeakReference<>(floatView);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // The application context outlives the view's screen, so destory can unregister on it
            // later.
            receiverContext = floatView.getContext().getApplicationContext();
            receiverContext.registerReceiver(listener, filter);
        }
    }

    /**
     * Acts only from UNOPEN with tokens and a network; the state stays OPENING until onConnected
     * calls sendAuth.
     */
    public void openConnection() {
        Logger2.debug("openConnection was called:%s", chatState);
        if (chatState == ChatState.UNOPEN && floatViewRef.get() != null) {
            if (UserManager.hasTokens() && NetworkUtils.isConnected(floatViewRef.get().getContext())) {
                chatState = ChatState.OPENING;
                WebSocketManager.getInstance().connect();
            }
        }
    }

    // ===========service start here==============//
    private void sendAuth() {
        // Called from onConnected; the OPENING check makes sure auth is sent once per connection.
        Logger2.debug("sendAuth was called:%s", chatState);
        if (chatState == ChatState.OPENING && floatViewRef.get() != null) {
            chatState = ChatState.AUTHING;
            JSONObject payload = new JSONObject();
            payload.put("token", UserManager.getToken());
            payload.put("ext_token", UserManager.getExtToken());
            // The token pair is encrypted and carried in the data field of an init envelope; the
            // server's init reply goes to receiveAuth.
            String encryptedStr = SecurityHelper.getInstance().encrypt(payload.toString());

            JSONObject message = new JSONObject();
            message.put("request_uri", "zaozao");
            message.put("platform", "new_android");
            message.put("type", "init");
            message.put("data", encryptedStr);
            WebSocketManager.getInstance().sendMessage(message.toJSONString());
        }
    }

    private void receiveAuth(JSONObject jobj) {
        Logger2.debug("receiveAuth was called:%s", chatState);
        if (chatState == ChatState.AUTHING) {
            chatState = ChatState.IDLE;
            // Any status except -1 leaves the session IDLE and waiting for an order; -1 closes it
            // back to UNOPEN.
            if (jobj.getIntValue("status") == -1) {
                closeConnection();
            }
        }
    }

    private void receiveCountTime(JSONObject jobj) {
        Logger2.debug("receiveCountTime was called:%s", chatState);
        // Only IDLE accepts a countdown, so a second starting_warn during a countdown is ignored.
        if (chatState == ChatState.IDLE) {
            chatState = ChatState.COUNTTIME;
            orderInfo.orderId = jobj.getIntValue("order_id");
            orderInfo.state = jobj.getIntValue("state");
            orderInfo.receiverState = jobj.getIntValue("receiver_state");
            orderInfo.receiverNickname = jobj.getString("receiver_nickname");
            orderInfo.receiverAvatar = jobj.getString("receiver_avatar");
            long beginTime = jobj.getIntValue("begin_time");
            // begin_time is read as epoch seconds: a begin time 125 s ahead gives duration 125,
            // and one 30 s past gives -30.
            orderInfo.duration = (int) (beginTime - (System.currentTimeMillis() / 1000));

            // If state is already 1, refreshView moves straight to CHAT instead of counting down.
            refreshView();
        }
    }

    // 倒计时阶段每秒刷新一次
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loop goes on only while COUNTTIME lasts; refreshView removes pending message 0
            // first, so restarting never runs two loops.
            if (msg.what == 0 && chatState == ChatState.COUNTTIME) {
                tickCountdown();
                this.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    private void tickCountdown() {
        if (floatViewRef.get() != null) {
            if (chatState == ChatState.COUNTTIME) {
                // Display then decrement: 125 shows 2 minutes (125/60), 45 shows 45 seconds, -75
                // shows started 1 minute.
                if (orderInfo.duration >= 0) {
                    if (orderInfo.duration >= 60) {
                        floatViewRef.get().setTime("距离凿聊还有" + orderInfo.duration / 60 + "分钟开始");
                    } else {
                        floatViewRef.get().setTime("距离凿聊还有" + orderInfo.duration + "秒开始");
                    }
                } else {
                    if (orderInfo.duration <= -60) {
                        floatViewRef.get().setTime("凿聊已经开始" + (-orderInfo.duration) / 60 + "分钟");
                    } else {
                        floatViewRef.get().setTime("凿聊已经开始" + (-orderInfo.duration) + "秒");
                    }
                }

                // Sync is checked against the value shown this tick, before the one-second
                // decrement.
                sendSyncTime();
                orderInfo.duration -= 1;
            }
        }
    }

    private void sendSyncTime() {
        Logger2.debug("sendSyncTime was called:%s", chatState);
        // Java's % keeps the sign, so 125, 120, ... 0, -5, -10 all send: once every five ticks,
        // before and after the start.
        if (chatState == ChatState.COUNTTIME && orderInfo.duration % 5 == 0) {
            if (floatViewRef.get() != null) {
                JSONObject payload = new JSONObject();
                payload.put("token", UserManager.getToken());
                payload.put("ext_token", UserManager.getExtToken());
                payload.put("order_id", orderInfo.orderId);
                String encryptedStr = SecurityHelper.getInstance().encrypt(payload.toJSONString());

                JSONObject message = new JSONObject();
                message.put("request_uri", "zaozao");
                message.put("type", "order_status");
                message.put("platform", "new_android");
                message.put("data", encryptedStr);
                WebSocketManager.getInstance().sendMessage(message.toJSONString());
            }
        }
    }

    private void receiveSyncTime(JSONObject jobj) {
        Logger2.debug("receiveSyncTime was called:%s", chatState);
        if (chatState == ChatState.COUNTTIME) {
            int close = jobj.getIntValue("close");
            // close == 1 ends the countdown; back in IDLE, refreshView hides both panels and the
            // loop stops.
            if (close == 1) {
                chatState = ChatState.IDLE;
                refreshView();
            }
        }
    }

    private void receiveSyncState(JSONObject jobj) {
        Logger2.debug("receiveSyncState was called:%s", chatState);
        // Only state and receiverState change here; a state of 1 switches chatState to CHAT only
        // at the next refreshView.
        if (chatState == ChatState.COUNTTIME || chatState == ChatState.CHAT) {
            orderInfo.state = jobj.getIntValue("state");
            orderInfo.receiverState = jobj.getIntValue("receiver_state");

            if (floatViewRef.get() != null) {
                floatViewRef.get().setState(orderInfo.receiverState == 1 ? "对方已进场" : "对方未进场");
            }
        }
    }

    private void receiveNewMsg(JSONObject jobj) {
        Logger2.debug("receiveNewMsg was called:%s", chatState);
        // Counted only in CHAT while the chat screen is closed; from 100 up the badge reads "99+".
        if (floatViewRef.get() != null && !inChat && chatState == ChatState.CHAT) {
            ++notifyNum;
            floatViewRef.get().setNotifyNum(notifyNum < 100 ? String.valueOf(notifyNum) : "99+");
            floatViewRef.get().showNotifyNum();
        }
    }

    public void intoChat(String orderId) {
        Logger2.debug("intoChat was called:%s[%dvs%s]", chatState, orderInfo.orderId, orderId);
        // Unboxed numeric comparison; entering from COUNTTIME also promotes the session to CHAT.
        if (orderInfo.orderId == Integer.valueOf(orderId)
                && (chatState == ChatState.COUNTTIME || chatState == ChatState.CHAT)) {
            // inChat is set before refreshView, so the redraw takes the branch that hides both
            // panels.
            inChat = true;
            chatState = ChatState.CHAT;
            refreshView();
            sendIntoChat();
        }
    }

    private void sendIntoChat() {
        Logger2.debug("sendIntoChat was called:%s", chatState);
        if (chatState == ChatState.CHAT && inChat && floatViewRef.get() != null) {
            JSONObject payload = new JSONObject();
            payload.put("token", UserManager.getToken());
            payload.put("ext_token", UserManager.getExtToken());
            payload.put("order_id", orderInfo.orderId);
            String encryptedStr = SecurityHelper.getInstance().encrypt(payload.toJSONString());

            JSONObject message = new JSONObject();
            message.put("request_uri", "zaozao");
            message.put("platform", "new_android");
            message.put("type", "into_im");
            message.put("data", encryptedStr);
            WebSocketManager.getInstance().sendMessage(message.toJSONString());
        }
    }

    public void outChat(String orderId) {
        Logger2.debug("outChat was called:%s[%dvs%s]", chatState, orderInfo.orderId, orderId);

        // Cleared before the order check, so a mismatched id still stops the user being treated as
        // on the chat screen.
        inChat = false;
        if (orderInfo.orderId == Integer.valueOf(orderId) && chatState == ChatState.CHAT) {
            // With inChat false, refreshView shows the notify panel and resets the unread count.
            refreshView();
            sendOutChat();
        }
    }

    private void sendOutChat() {
        Logger2.debug("sendOutChat was called:%s", chatState);
        if (chatState == ChatState.CHAT && !inChat) {
            if (floatViewRef.get() != null) {
                JSONObject payload = new JSONObject();
                payload.put("token", UserManager.getToken());
                payload.put("ext_token", UserManager.getExtToken());
                payload.put("order_id", orderInfo.orderId);
                String encryptedStr = SecurityHelper.getInstance().encrypt(payload.toJSONString());

                JSONObject message = new JSONObject();
                message.put("request_uri", "zaozao");
                message.put("type", "outof_im");
                message.put("platform", "new_android");
                message.put("data", encryptedStr);
                WebSocketManager.getInstance().sendMessage(message.toJSONString());
            }
        }
    }

    private void refreshView() {
        // Removing message 0 first stops the countdown loop whenever the state is no longer
        // COUNTTIME.
        mHandler.removeMessages(0);
        if (floatViewRef.get() != null) {
            if (chatState == ChatState.COUNTTIME) {
                floatViewRef.get().setState(orderInfo.receiverState == 1 ? "对方已进场" : "对方未进场");

                if (orderInfo.state == 1) {
                    // State 1 promotes to CHAT and redraws once; the second pass is no longer
                    // COUNTTIME, so the recursion ends there.
                    chatState = ChatState.CHAT;
                    refreshView();
                } else {
                    Drawable defaultAvatar = floatViewRef.get().getResources()
                            .getDrawable(R.drawable.avatar_default);
                    ImageHolder.getInstance().getImpl()
                            .load(orderInfo.receiverAvatar, floatViewRef.get().getAvatar(), defaultAvatar);

                    floatViewRef.get().hideNotifyChat();
                    floatViewRef.get().showIntoChat();

                    mHandler.sendEmptyMessage(0);
                }
            } else if (chatState == ChatState.CHAT && !inChat) {
                Drawable defaultAvatar = floatViewRef.get().getResources().getDrawable(R.drawable.avatar_default);
                ImageHolder.getInstance().getImpl()
                        .load(orderInfo.receiverAvatar, floatViewRef.get().getNotifyAvatar(), defaultAvatar);

                floatViewRef.get().hideIntoChat();
                floatViewRef.get().showNotifyChat();

                floatViewRef.get().hideNotifyNum();
                notifyNum = initialNotifyNum;
            } else {
                // Covers UNOPEN through IDLE, and CHAT while the chat screen is open.
                floatViewRef.get().hideNotifyChat();
                floatViewRef.get().hideIntoChat();
            }
        }
    }
    // ===========service end here==============//

    // ===========socket handle here==============//

    private void resetToIdle() {
        // Used for exit messages; it clears any countdown or chat view but keeps the socket open.
        if (chatState != ChatState.IDLE) {
            chatState = ChatState.IDLE;
            refreshView();
        }
    }

    public void closeConnection() {
        Logger2.debug("closeConnection was called:%s", chatState);
        // Repeat calls do nothing; the socket close and the redraw happen once per open session.
        if (chatState != ChatState.UNOPEN) {
            chatState = ChatState.UNOPEN;
            WebSocketManager.getInstance().closeConnection();
            refreshView();
        }
    }

    /**
     * Closes the session, unregisters the receiver on the context saved in create and drops the
     * socket callbacks; floatViewRef is left as it is.
     */
    public void destory() {
        Logger2.debug("destory was called");
        if (listener != null) {
            closeConnection();
            receiverContext.unregisterReceiver(listener);
            WebSocketManager.getInstance().removeListener(listener);
            listener = null;
        }
    }

    /**
     * One object serves as connectivity receiver and as the socket's message and state callback,
     * forwarding everything to owner.
     */
    private class ChatSocketListener extends BroadcastReceiver implements MessageCallback, StateCallback {
        private ZTalkCp owner;

        private ChatSocketListener(ZTalkCp owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger2.debug("onReceive was called");
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // A regained network retries the connection; openConnection ignores it unless the
                // state is UNOPEN.
                if (NetworkUtils.isConnected(context)) {
                    owner.openConnection();
                }
            }
        }

        @Override
        public void onError(int errCode, String errMsg) {
            Logger2.debug("onFailured was called[%d]:%s", errCode, errMsg);
            owner.closeConnection();
        }

        @Override
        public void onMessage(final String msg) {
            // Any parse or decrypt exception closes the connection instead of leaving the state
            // machine half-advanced.
            try {
                if (!TextUtils.isEmpty(msg)) {
                    Logger2.debug("onMessage was called:%s", msg);

                    JSONObject jobj = JSONObject.parseObject(msg);
                    String type = jobj.getString("type");

                    if ("init".equals(type)) {
                        owner.receiveAuth(jobj);
                    } else if ("starting_warn".equals(type)) {
                        if (jobj.containsKey("data")) {
                            // decrypt returns its input unchanged when the view is gone or the
                            // data is empty, and that text is parsed as is.
                            String data = owner.decrypt(jobj.getString("data"));
                            owner.receiveCountTime(JSONObject.parseObject(data));
                        }
                    } else if ("order_status".equals(type)) {
                        if (jobj.containsKey("data")) {
                            String data = owner.decrypt(jobj.getString("data"));
                            owner.receiveSyncTime(JSONObject.parseObject(data));
                        }
                    } else if ("push_online".equals(type)) {
                        if (jobj.containsKey("data")) {
                            String data = owner.decrypt(jobj.getString("data"));
                            owner.receiveSyncState(JSONObject.parseObject(data));
                        }
                    } else if ("push".equals(type) || "push_request_exit".equals(type)
                            || "push_reply_exit".equals(type)) {
                        if (jobj.containsKey("data")) {
                            String data = owner.decrypt(jobj.getString("data"));
                            owner.receiveNewMsg(JSONObject.parseObject(data));
                        }
                    } else if ("push_exit".equals(type) || "exit".equals(type)) {
                        owner.resetToIdle();
                    } else if ("invalid_token".equals(type)) {
                        owner.closeConnection();
                    }
                }
            } catch (Exception e) {
                Logger2.errorWithException(e, "parse message failed");
                owner.closeConnection();
            }
        }

        @Override
        public void onConnected() {
            Logger2.debug("onOpened was called");
            // Auth goes out only after the socket reports it is open.
            owner.sendAuth();
        }

        @Override
        public void onDisconnected() {
            Logger2.debug("onClosed was called");
            owner.closeConnection();
        }
    }

    // ===========socket handle end here==============//

    // ===========common handle start here==============//

    private String decrypt(String data) {
        // Decrypts only while the float view exists and the text is non-empty.
        if (floatViewRef.get() != null && !TextUtils.isEmpty(data)) {
            data = SecurityHelper.getInstance().decrypt(data);
        }
        return data;
    }
    // ===========common handle end here==============//

}
