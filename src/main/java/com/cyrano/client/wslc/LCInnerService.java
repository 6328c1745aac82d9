/*
 * Keeps one Connection per service instance and fans its events out. The connection reports to
 * stateRelay and messageRelay, which loop over the listener lists, while the binder forwards
 * client calls to the connection and edits those lists. A client must bind before calling
 * anything, because the connection exists only after the first onBind.
 */
package com.cyrano.client.wslc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound service that owns the WebSocket connection. The first bind creates the connection from
 * the intent extra "config" (an LCConfig); its state and messages are relayed to every registered
 * listener. Destroying the service closes the connection.
 */
public class LCInnerService extends Service {

    /**
     * Created on the first bind and reused by later ones, so the config in any later intent is
     * ignored.
     */
    private Connection connection;
    /**
     * Copy-on-write lists let a listener be added or removed while a relay is looping, since each
     * loop walks a snapshot.
     */
    private final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();

    @Override
    public IBinder onBind(Intent intent) {
        // The null check keeps any later onBind from replacing a live connection.
        if (connection == null) {
            // A missing extra gives a null config, which is passed to ConnectionImpl as it is.
            LCConfig config = (LCConfig) intent.getSerializableExtra("config");
            connection = new ConnectionImpl(config, stateRelay, messageRelay);
        }
        return binder;
    }

    @Override
    public void onDestroy() {
        // Null only when the service was never bound.
        if (connection != null) {
            connection.closeConnection();
        }
        super.onDestroy();
    }

    /**
     * Passed to the connection; each event is repeated to every registered StateListener in the
     * order they were added.
     */
    private final StateCallback stateRelay = new StateCallback() {
        @Override
        public void onConnected() {
            for (StateListener listener : stateListeners) {
                listener.onConnected();
            }
        }

        @Override
        public void onDisconnected() {
            for (StateListener listener : stateListeners) {
                listener.onDisconnected();
            }
        }

        @Override
        public void onError(int errCode, String description) {
            for (StateListener listener : stateListeners) {
                listener.onError(errCode, description);
            }
        }
    };

    /**
     * Delivers each server message to all MessageListeners in the order they were added.
     */
    private final MessageCallback messageRelay = new MessageCallback() {
        @Override
        public void onMessage(String message) {
            for (MessageListener listener : messageListeners) {
                listener.onMessage(message);
            }
        }
    };

    /**
     * Returned to every client; its connection calls rely on onBind having set connection before
     * the binder is handed out.
     */
    private final LCService.Stub binder = new LCService.Stub() {
        @Override
        public void connect() {
            connection.connect();
        }

        @Override
        public void closeConnection() {
            connection.closeConnection();
        }

        @Override
        public boolean sendMessage(String message) {
            return connection.sendMessage(message);
        }

        @Override
        public boolean isConnecting() {
            return connection.isConnecting();
        }

        @Override
        public void addStateListener(StateListener listener) {
            // Adding the same listener twice makes it receive each event twice, and one remove
            // deletes only one copy.
            stateListeners.add(listener);
        }

        @Override
        public void removeStateListener(StateListener listener) {
            stateListeners.remove(listener);
        }

        @Override
        public void addMessageListener(MessageListener listener) {
            messageListeners.add(listener);
        }

        @Override
        public void removeMessageListener(MessageListener listener) {
            messageListeners.remove(listener);
        }
    };
}
