/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss;

/** A local failure (no connection, unreadable file, bad reply). */
public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
