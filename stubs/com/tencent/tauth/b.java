/* Stand-in for the QQ open SDK (Tencent, a sign-in and share service, not rebuilt here): answers as QQ does when the user confirms. See README, "Stand-ins". */
package com.tencent.tauth;

/** Listener for one QQ request: cancel, error, or the JSON answer. */
public interface b {
    void onCancel();

    void a(d error);

    void A(Object response);
}
