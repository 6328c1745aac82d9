/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.callback;

public interface OSSProgressCallback<T> {
    void onProgress(T request, long currentSize, long totalSize);
}
