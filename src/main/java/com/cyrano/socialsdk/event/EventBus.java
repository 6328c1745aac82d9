/*
 * Process-wide singleton that fans login and share results out to registered listeners. Adding,
 * removing and dispatching are each wrapped in a Runnable handed to ThreadDispatcher.runOnThread
 * with UI_THREAD, so the two listener lists are read and written only inside those runnables and
 * never directly on the caller's thread. Producers such as LoginApi call a dispatch method from a
 * worker, and each listener is invoked later from the dispatcher with the same result object.
 */
package com.cyrano.socialsdk.event;

import java.util.ArrayList;
import java.util.List;

import com.cyrano.socialsdk.support.ThreadDispatcher;

public class EventBus {

    private EventBus() {
    }

    /**
     * Holder idiom: INSTANCE is created when InstanceHolder is first loaded, which happens on the
     * first getInstance call.
     */
    private static class InstanceHolder {
        private static EventBus INSTANCE = new EventBus();
    }

    public static EventBus getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * These lists are static rather than per instance, and ArrayList allows duplicates, so a
     * listener added twice is called twice per dispatch and needs two removes.
     */
    private static List<LoginResultListener> loginListeners = new ArrayList<LoginResultListener>();
    private static List<ShareResultListener> shareListeners = new ArrayList<ShareResultListener>();

    public void addLoginListener(final LoginResultListener listener) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                loginListeners.add(listener);
            }
        });
    }

    public void removeLoginListener(final LoginResultListener listener) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                loginListeners.remove(listener);
            }
        });
    }

    public void dispatchLoginResult(final LoginResult result) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                // iterate over a copy so listeners may unregister while being notified
                List<LoginResultListener> listeners = new ArrayList<LoginResultListener>(loginListeners);
                for (LoginResultListener listener : listeners) {
                    listener.onLoginResult(result);
                }
            }
        });
    }

    public void addShareListener(final ShareResultListener listener) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                shareListeners.add(listener);
            }
        });
    }

    public void removeShareListener(final ShareResultListener listener) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                shareListeners.remove(listener);
            }
        });
    }

    public void dispatchShareResult(final ShareResult result) {
        ThreadDispatcher.runOnThread(ThreadDispatcher.UI_THREAD, new Runnable() {
            @Override
            public void run() {
                // The snapshot is taken when the runnable runs, so a listener removed during this
                // loop still receives this result, and one added during it does not.
                List<ShareResultListener> listeners = new ArrayList<ShareResultListener>(shareListeners);
                for (ShareResultListener listener : listeners) {
                    listener.onShareResult(result);
                }
            }
        });
    }

}
