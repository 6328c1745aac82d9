/*
 * Value object for one login outcome, set only by its constructors: a type tag, an int result, and
 * either a token and user id on success or a throwable on failure.
 */
package com.cyrano.socialsdk.event;

public class LoginResult {

    private String type;
    /**
     * In the shown callers 0 is success, 1 a user cancel and 2 a caught exception; other values
     * are HTTP statuses or error codes passed through from a parsed response or error object.
     */
    private int result;
    private String token;
    private String userId;
    private Throwable throwable;

    public LoginResult(String type, int result) {
        this.type = type;
        this.result = result;
    }

    public LoginResult(String type, int result, Throwable throwable) {
        this.type = type;
        this.result = result;
        this.throwable = throwable;
    }

    public LoginResult(String type, int result, String token, String userId) {
        this.type = type;
        this.result = result;
        this.token = token;
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
