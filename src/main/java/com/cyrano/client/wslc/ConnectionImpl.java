/*
 * Adapts an OkHttp WebSocket to the Connection interface. connect() builds a client from LCConfig
 * and opens the socket with this object as its listener, and OkHttp then calls the on* methods on
 * its own threads. Those callbacks set the shared webSocket and connected fields, and pass state
 * changes and text messages on to the two callbacks by posting them to the main looper.
 * closeConnection() and sendMessage() act only while isConnecting() is true, which is after onOpen
 * and before onClosed or onFailure.
 */
package com.cyrano.client.wslc;

import android.os.Handler;
import android.os.Looper;

import com.cyrano.client.http.ServerSetting;
import com.cyrano.client.util.Logger2;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

final class ConnectionImpl extends WebSocketListener implements Connection {

    private LCConfig config;
    private MessageCallback mListener;
    private StateCallback stateListener;
    /**
     * Set true in onOpen and false in onClosed and onFailure. Together with a non-null webSocket
     * it makes up isConnecting().
     */
    private boolean connected;
    private WebSocket webSocket;
    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread,
     * whichever OkHttp thread delivered the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public ConnectionImpl(LCConfig config, StateCallback stateListener, MessageCallback listener) {
        this.config = config;
        this.stateListener = stateListener;
        this.mListener = listener;
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        Logger2.debug("onOpen:" + response.toString());
        // Keeping the socket handed to onOpen is what lets sendMessage and closeConnection reach
        // it, since connect() does not store the socket it creates.
        this.webSocket = webSocket;
        this.connected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onConnected();
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, final String text) {
        super.onMessage(webSocket, text);
        Logger2.debug("onMessage:" + text);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onMessage(text);
                }
            }
        });
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        // Binary frames are only logged and are never forwarded to the message callback.
        Logger2.debug("onMessage:" + bytes);
    }

    // The remote side has started closing the socket. Answering its close completes the
    // handshake, so onClosed follows.
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        Logger2.debug("onClosing:[" + code + "]" + reason);
        webSocket.close(1000, null);
    }

    // The socket has been fully closed.
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        Logger2.debug("onClosed:[" + code + "]" + reason);
        connected = false;
        // Clearing the socket makes isConnecting() false before the posted onDisconnected runs, so
        // any send after this point returns false.
        this.webSocket = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onDisconnected();
                }
            }
        });
    }

    @Override
    public void onFailure(WebSocket webSocket, final Throwable t, final Response response) {
        super.onFailure(webSocket, t, response);
        Logger2.debug("onFailure:" + t.getLocalizedMessage());
        // Unlike onClosed, this leaves webSocket set. isConnecting() still turns false because
        // connected is cleared.
        connected = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    // A failure that happens before any HTTP response, such as a failed connect,
                    // carries no response, so listeners get code -1.
                    if (response != null) {
                        stateListener.onError(response.code(), response.message());
                    } else {
                        stateListener.onError(-1, "response = null");
                    }
                }
            }
        });
    }

    @Override
    public void connect() {
        Logger2.debug("openConnection");
        // Only an opened socket stops a new one from being created here, because connected is set
        // in onOpen.
        if (!isConnecting()) {
            // Timeout and ping interval are read from config in seconds. OkHttp sends a ping at
            // that interval to keep the socket alive, and a value of 0 turns pings off.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(config.getTimeout(), TimeUnit.SECONDS)
                    .pingInterval(config.getHeartbeat(), TimeUnit.SECONDS)
                    .retryOnConnectionFailure(config.isRetry())
                    .build();
            // The server address passes through ServerSetting.rewrite, the same rewrite that
            // SdkCore's HTTP calls use.
            Request request = new Request.Builder().url(ServerSetting.rewrite(config.getServer())).build();
            client.newWebSocket(request, this);
            // Release the client's executor once the socket has been requested.
            client.dispatcher().executorService().shutdown();
        }
    }

    @Override
    public void closeConnection() {
        Logger2.debug("closeConnection");
        if (isConnecting()) {
            // 1000 is the WebSocket normal-closure code. The fields are cleared later in onClosed, once
            // the close completes.
            webSocket.close(1000, "close connection");
        }
    }

    @Override
    public boolean sendMessage(String message) {
        Logger2.debug("sendMessage:" + message);
        // If no socket is open, nothing is sent and false is returned. Otherwise OkHttp's send
        // returns false when the socket is closing or its outgoing queue is full.
        return isConnecting() && webSocket.send(message);
    }

    @Override
    public boolean isConnecting() {
        return webSocket != null && connected;
    }
}
