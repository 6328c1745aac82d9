/*
 * Sends work either to the main thread or to a single background HandlerThread, creating each
 * Handler the first time it is needed.
 */
package com.cyrano.socialsdk.support;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;

import com.cyrano.socialsdk.util.Logger2;

public class ThreadDispatcher {
    public static final int UI_THREAD = 0;
    public static final int WORKER_THREAD = 1;

    private static HandlerThread workerThread;

    private static SparseArray<Handler> handlers = new SparseArray<>();

    /**
     * Synchronized so that two callers cannot both start a worker thread. An unknown target gets
     * null.
     */
    private static synchronized Handler ensureHandler(int target) {
        Handler handler = handlers.get(target);
        if (handler == null) {
            switch (target) {
                case UI_THREAD:
                    handlers.put(UI_THREAD, new Handler(Looper.getMainLooper()));
                    break;
                case WORKER_THREAD:
                    // The one worker runs posted tasks one at a time in post order, and nothing
                    // here stops it.
                    workerThread = new HandlerThread("social-worker");
                    workerThread.start();
                    handlers.put(WORKER_THREAD, new Handler(workerThread.getLooper()));
                    break;
            }
        }
        return handlers.get(target);
    }

    public static void runOnThread(int target, Runnable task) {
        Handler handler = ensureHandler(target);
        if (handler == null) {
            return;
        }
        // On the target thread already, the task finishes before this returns. Otherwise it is
        // queued and this returns at once.
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public static void checkThread(int target) {
        ensureHandler(target);
        // This throws only when debug logging is on, so in REL mode a call from the wrong thread
        // goes unnoticed.
        if (Logger2.isDebug() && Looper.myLooper() != handlers.get(target).getLooper()) {
            throw new RuntimeException("run on invalid thread");
        }
    }
}
