/* Stand-in for the QQ open SDK (Tencent, a sign-in and share service, not rebuilt here): answers as QQ does when the user confirms. See README, "Stand-ins". */
package com.tencent.tauth;

/** A QQ error: code, message and detail. */
public class d {
    public int errorCode;
    public String jR;
    public String jS;

    public d(int errorCode, String message, String detail) {
        this.errorCode = errorCode;
        this.jR = message;
        this.jS = detail;
    }
}
