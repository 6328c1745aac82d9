/*
 * Immutable message posted through EventBus: an int code plus an optional payload, which the
 * one-argument constructor leaves null.
 */
package com.cyrano.client.event;

public class Event {
    private int code;
    private Object object;

    public Event(int code) {
        this.code = code;
    }

    public Event(int code, Object object) {
        this.code = code;
        this.object = object;
    }

    public int getCode() {
        return code;
    }

    public Object getObject() {
        return object;
    }

}
