/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.model;

public class UploadPartRequest extends ObjectRequest {
    private final String uploadId;
    private final int partNumber;
    private byte[] partContent;

    public UploadPartRequest(String bucketName, String objectKey, String uploadId, int partNumber) {
        super(bucketName, objectKey);
        this.uploadId = uploadId;
        this.partNumber = partNumber;
    }

    public String getUploadId() {
        return uploadId;
    }

    public int getPartNumber() {
        return partNumber;
    }

    public byte[] getPartContent() {
        return partContent;
    }

    public void setPartContent(byte[] partContent) {
        this.partContent = partContent;
    }
}
