/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): no push server sends; a run hands an
 * arriving message to PushAgent.deliverMessage (shown or handled by the registered message handler) and a tap
 * to PushAgent.clickMessage (routed by the message's after_open to the registered click handler), each on the
 * main thread. See README, "Stand-ins". */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
