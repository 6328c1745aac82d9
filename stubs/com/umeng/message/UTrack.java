/* Stand-in for Umeng push (com.umeng, a push service, not rebuilt here): nothing arrives from outside; a run
 * hands a message to PushAgent.deliverMessage (shown or handled by the registered message handler) and a tap
 * to PushAgent.clickMessage (routed to the registered click handler). See README, "Stand-ins". */
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
