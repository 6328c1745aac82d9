/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss;

/** The server refused the request (HTTP status 300 or more); the error code comes from its XML reply. */
public class ServiceException extends Exception {
    private final String errorCode;
    private final String requestId;
    private final String hostId;
    private final String rawMessage;

    /**
     * The status code survives only in the message here, e.g. "[403] AccessDenied"; the SDK also
     * gives it through getStatusCode().
     */
    public ServiceException(int statusCode, String errorCode, String requestId, String hostId, String rawMessage) {
        super("[" + statusCode + "] " + errorCode);
        this.errorCode = errorCode;
        this.requestId = requestId;
        this.hostId = hostId;
        this.rawMessage = rawMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getHostId() {
        return hostId;
    }

    public String getRawMessage() {
        return rawMessage;
    }
}
