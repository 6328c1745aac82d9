/*
 * Process-wide singleton that gives app code a simple WebSocket API over a bound LCService.
 * start() binds LCInnerService once with the config. When the binder arrives, two AIDL stub
 * forwarders are registered with the service, and they relay state changes and messages through
 * ThreadMgr's UI type. Until the binding completes, connect and closeConnection do nothing and
 * sendMessage and isConnecting return false, and RemoteException is swallowed throughout. Listener
 * registration and removal are posted the same way, so the single state listener and the message
 * list are read and written only inside UI-type posts.
 */
package com.cyrano.client.wslc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.cyrano.client.manager.ThreadMgr;

import java.util.ArrayList;
import java.util.List;

public class WebSocketManager {

    /**
     * Holder idiom: INSTANCE is created the first time getInstance touches the holder class, and
     * class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static WebSocketManager INSTANCE = new WebSocketManager();
    }

    private List<MessageCallback> listeners = new ArrayList<>();
    /**
     * Set before binding and never cleared in this class, so only the first start call binds.
     */
    private boolean started;
    /**
     * Null until onServiceConnected and null again after onServiceDisconnected. Every remote call
     * checks it first.
     */
    private LCService service;
    /**
     * Only one state callback is kept, and addStateCallback replaces the previous one.
     */
    private StateCallback stateListener;

    private WebSocketManager() {
    }

    public static WebSocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start(Context context, LCConfig config) {
        try {
            if (!started) {
                started = true;
                // Binding with the application context keeps the connection from holding a
                // reference to a short-lived Activity.
                context = context.getApplicationContext();
                Intent intent = new Intent(context, LCInnerService.class);
                intent.putExtra("config", config);
                // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive
                // while it is bound.
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
        }
    }

    public void connect() {
        if (service != null) {
            try {
                service.connect();
            } catch (RemoteException e) {
            }
        }
    }

    public void closeConnection() {
        if (service != null) {
            try {
                service.closeConnection();
            } catch (RemoteException e) {
            }
        }
    }

    public boolean sendMessage(String message) {
        if (service != null) {
            try {
                return service.sendMessage(message);
            } catch (RemoteException e) {
            }
        }
        // Reached both before the service is bound and when the remote call throws.
        return false;
    }

    public boolean isConnecting() {
        if (service != null) {
            try {
                return service.isConnecting();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /**
     * Despite its name, this replaces the old callback with the new one instead of adding to it.
     */
    public void addStateCallback(final StateCallback listener) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                stateListener = listener;
            }
        });
    }

    public void addMessageCallback(final MessageCallback listener) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    /**
     * Also drops listener as the state callback when it is one (ZTalkCp registers one object as both).
     */
    public void removeListener(final MessageCallback listener) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
                if (stateListener == listener) {
                    stateListener = null;
                }
            }
        });
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when the service runs in the same process, and
            // a proxy otherwise.
            WebSocketManager.this.service = LCService.Stub.asInterface(service);
            try {
                // Only the forwarders are registered remotely, so adding or removing app callbacks
                // never needs a remote call.
                WebSocketManager.this.service.addStateListener(stateForwarder);
                WebSocketManager.this.service.addMessageListener(messageForwarder);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                WebSocketManager.this.service.removeStateListener(stateForwarder);
                WebSocketManager.this.service.removeMessageListener(messageForwarder);
            } catch (RemoteException e) {
            }
            WebSocketManager.this.service = null;
        }
    };

    private StateListener.Stub stateForwarder = new StateListener.Stub() {
        @Override
        public void onConnected() {
            // Stub methods may run on a binder thread, so each event is reposted before
            // stateListener is read.
            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onConnected();
                    }
                }
            });
        }

        @Override
        public void onDisconnected() {
            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onDisconnected();
                    }
                }
            });
        }

        @Override
        public void onError(final int errCode, final String description) {
            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                @Override
                public void run() {
                    if (stateListener != null) {
                        stateListener.onError(errCode, description);
                    }
                }
            });
        }
    };

    private MessageListener.Stub messageForwarder = new MessageListener.Stub() {

        @Override
        public void onMessage(final String msg) {
            ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                @Override
                public void run() {
                    // Iterating over a copy keeps the loop valid if listeners changes while it
                    // runs.
                    for (MessageCallback callback : new ArrayList<>(listeners)) {
                        callback.onMessage(msg);
                    }
                }
            });
        }
    };

}
