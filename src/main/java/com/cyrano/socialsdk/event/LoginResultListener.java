/*
 * Receives each LoginResult that EventBus.dispatchLoginResult posts to registered listeners.
 */
package com.cyrano.socialsdk.event;

public interface LoginResultListener {

    void onLoginResult(LoginResult result);
}
