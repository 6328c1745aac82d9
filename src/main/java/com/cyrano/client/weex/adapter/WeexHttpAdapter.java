/*
 * Sends Weex network requests through the app's own HTTP engine. sendRequest returns at once: the
 * request is built and executed on the WORKER queue, turned into a WXResponse, and handed to the
 * listener on the UI queue.
 */
package com.cyrano.client.weex.adapter;

import android.text.TextUtils;

import com.cyrano.client.http.HttpEngineProvider;
import com.cyrano.client.http.model.HttpRequest;
import com.cyrano.client.http.model.HttpResponse;
import com.cyrano.client.manager.ThreadMgr;
import com.taobao.weex.adapter.IWXHttpAdapter;
import com.taobao.weex.common.WXRequest;
import com.taobao.weex.common.WXResponse;

import java.net.URLDecoder;
import java.nio.charset.Charset;

public class WeexHttpAdapter implements IWXHttpAdapter {

    @Override
    public void sendRequest(final WXRequest wxRequest, final OnHttpListener onHttpListener) {
        ThreadMgr.post(ThreadMgr.Type.WORKER, new Runnable() {
            @Override
            public void run() {
                HttpRequest request = new HttpRequest(wxRequest.url);
                // Only exact upper-case POST and PUT are kept; any other method, including null or
                // "post", is sent as GET.
                if ("POST".equals(wxRequest.method)) {
                    request.setMethod(HttpRequest.Method.POST);
                } else if ("PUT".equals(wxRequest.method)) {
                    request.setMethod(HttpRequest.Method.PUT);
                } else {
                    request.setMethod(HttpRequest.Method.GET);
                }
                if (!TextUtils.isEmpty(wxRequest.body)) {
                    // The body is read as form data: "a=1&b=x%20y" adds a="1" and b="x y". A pair
                    // with no value, such as "c" or "c=", is skipped, and in "k=a=b" only "a" is
                    // kept.
                    String[] params = wxRequest.body.split("&");
                    for (int i = 0; i < params.length; i++) {
                        String[] p = params[i].split("=");
                        if (p.length > 1) {
                            request.addParam(p[0], URLDecoder.decode(p[1]));
                        }
                    }
                }
                final HttpResponse httpResponse = HttpEngineProvider.getInstance().getEngine().execute(request);
                final WXResponse wxResponse = new WXResponse();
                // On success the status is the real HTTP code and the body is its UTF-8 bytes; on
                // failure statusCode is "-1" and the HTTP code moves to errorCode.
                if (httpResponse.isSuccessful()) {
                    wxResponse.statusCode = String.valueOf(httpResponse.getCode());
                    wxResponse.originalData = httpResponse.getContent().getBytes(Charset.forName("UTF-8"));
                } else {
                    wxResponse.statusCode = "-1";
                    wxResponse.errorCode = String.valueOf(httpResponse.getCode());
                    wxResponse.errorMsg = httpResponse.getMessage();
                }

                ThreadMgr.post(ThreadMgr.Type.UI, new Runnable() {
                    @Override
                    public void run() {
                        if (null != onHttpListener) {
                            onHttpListener.onHttpFinish(wxResponse);
                        }
                    }
                });
            }
        });

    }

}
