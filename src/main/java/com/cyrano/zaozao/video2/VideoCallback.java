/*
 * Receives VideoHtml results on the UI thread, as either the whole list or one model.
 */
package com.cyrano.zaozao.video2;

public interface VideoCallback {

    void onProcessed(Object object);

}
