/*
 * Defines the service contract, plus a Stub that turns an IBinder back into the interface with a
 * plain type check, which works because client and service share a process.
 */
package com.cyrano.client.wslc;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * What LCInnerService offers its clients. The service runs in the app's own process, so its binder
 * is the Stub itself and calls are plain method calls (no aidl marshalling).
 */
public interface LCService {
    void connect() throws RemoteException;

    void closeConnection() throws RemoteException;

    boolean sendMessage(String message) throws RemoteException;

    boolean isConnecting() throws RemoteException;

    void addStateListener(StateListener listener) throws RemoteException;

    void removeStateListener(StateListener listener) throws RemoteException;

    void addMessageListener(MessageListener listener) throws RemoteException;

    void removeMessageListener(MessageListener listener) throws RemoteException;

    /**
     * Extending Binder lets a Stub be returned from onBind, while subclasses implement the methods
     * directly.
     */
    abstract class Stub extends Binder implements LCService {
        /**
         * @return the service behind binder, or null if binder is null or not an LCService
         */
        public static LCService asInterface(IBinder binder) {
            // A binder from another process, or any proxy, fails the instanceof check and gives
            // null.
            return binder instanceof LCService ? (LCService) binder : null;
        }
    }
}
