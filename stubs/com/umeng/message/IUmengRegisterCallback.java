/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): nothing arrives from outside; a run
 * hands a tap to PushAgent.clickMessage, which passes it on the main thread to the registered click handler
 * (routed by the message's after_open). See README, "Stand-ins". */
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
