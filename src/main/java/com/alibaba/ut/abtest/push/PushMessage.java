/*
 * Message type with no fields; its Builder hands back the same instance from every build call.
 */
package com.alibaba.ut.abtest.push;

public class PushMessage {

    public static final class Builder {

        private PushMessage message = new PushMessage();

        public PushMessage build() {
            return message;
        }
    }
}
