/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<Q, R> {
    void onSuccess(Q request, R result);

    void onFailure(Q request, ClientException clientException, ServiceException serviceException);
}
