/*
 * Value object for one share outcome: a type tag such as share_qq, an int status (0 success, 1
 * cancel, otherwise a passed-through error code) and an optional throwable.
 */
package com.cyrano.socialsdk.event;

public class ShareResult {

    private String type;
    private int status;
    private Throwable throwable;

    public ShareResult(String type, int status) {
        this.type = type;
        this.status = status;
    }

    public ShareResult(String type, int status, Throwable throwable) {
        this.type = type;
        this.status = status;
        this.throwable = throwable;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }
}
