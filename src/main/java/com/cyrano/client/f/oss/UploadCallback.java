package com.cyrano.client.f.oss;

/**
 * 上传结果回调
 */
public interface UploadCallback {
    /**
     * @param filePath 上传的本地文件路径
     * @param uploadUrl 上传成功之后返回的url地址
     */
    void onUploadSuccess(String filePath, String uploadUrl);

    /**
     * @param error 错误码
     * @param msg 错误信息
     */
    void onUploadFailure(String error, String msg);

    /**
     * Bytes sent so far and the total. OssUploader delivers this on the UI thread.
     */
    void onUploadProgress(long progress, long total);
}
