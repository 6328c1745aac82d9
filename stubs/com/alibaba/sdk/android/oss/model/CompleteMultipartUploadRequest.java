/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.model;

import java.util.List;

public class CompleteMultipartUploadRequest extends ObjectRequest {
    private final String uploadId;
    private final List<PartETag> partETags;
    private String callback;

    public CompleteMultipartUploadRequest(String bucketName, String objectKey, String uploadId, List<PartETag> partETags) {
        super(bucketName, objectKey);
        this.uploadId = uploadId;
        this.partETags = partETags;
    }

    public String getUploadId() {
        return uploadId;
    }

    public List<PartETag> getPartETags() {
        return partETags;
    }

    public String getCallback() {
        return callback;
    }

    /** Sent as the x-oss-callback header: the server answers the completion with its callback's reply. */
    public void setCallback(String callback) {
        this.callback = callback;
    }
}
