/*
 * Process-wide publish/subscribe hub: listeners register, and postEvent delivers each Event to all
 * of them. Every add, remove and dispatch is wrapped in a task posted to ThreadMgr's UI type. The
 * static list is therefore touched only inside those tasks, and changes take effect when the tasks
 * run, not at call time.
 */
package com.cyrano.client.event;

import com.cyrano.client.manager.ThreadMgr;

import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static List<EventListener> listeners = new ArrayList<>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice and needs two
     * removals.
     */
    public void addListener(EventListener listener) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    public void removeListener(EventListener listener) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    public void postEvent(final Event event) {
        ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
            @Override
            public void run() {
                // iterate over a copy so listeners may unregister while being notified
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onEvent(event);
                }
            }
        });
    }

    private static class Holder {
        private static EventBus INSTANCE = new EventBus();
    }
}
