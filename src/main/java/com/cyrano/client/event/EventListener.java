/*
 * Callback that EventBus invokes for each posted Event.
 */
package com.cyrano.client.event;

public interface EventListener {
    void onEvent(Event event);
}
