/*
 * Receives each ShareResult that EventBus.dispatchShareResult posts to registered listeners.
 */
package com.cyrano.socialsdk.event;

public interface ShareResultListener {

    void onShareResult(ShareResult shareResult);

}
