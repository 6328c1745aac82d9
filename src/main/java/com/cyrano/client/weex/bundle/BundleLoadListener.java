/*
 * Result of a bundle load: the bundle with content, or a failure message.
 */
package com.cyrano.client.weex.bundle;

public interface BundleLoadListener {

    void onBundleLoaded(JsBundleInfo info);
    void onBundleLoadFail(String msg);
}
