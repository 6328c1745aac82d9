/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.common.auth;

/** Where a client's credentials come from; the stand-in sends unsigned requests, so none are read. */
public interface OSSCredentialProvider {
}
