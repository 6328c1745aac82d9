/*
 * Sends a GET or POST through HttpURLConnection and wraps the status code and body text in an
 * HttpResponse. execute picks the method from RequestParams. doRequest fills in defaults for
 * negative settings. It retries 5xx responses and socket timeouts by sleeping and recursing with
 * the retry count lowered, and it reads either the input stream or the error stream. Other
 * failures are logged and give null, and each attempt's connection is disconnected in finally.
 */
package com.uc.channelsdk.base.net;

import com.uc.channelsdk.base.util.Logger2;
import com.uc.channelsdk.base.util.StringUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

public final class HttpRequester {

    public static HttpResponse execute(RequestParams params) {
        // Method 0 sends a request with no body. Method 1 needs a body, and any other method or a
        // POST with a null body returns null without a request.
        if (params.method == 0) {
            return sendRequest(params.url, params.tag, params.retryCount, params.connectTimeout, params.readTimeout, params.retryInterval);
        } else if (params.method == 1 && params.body != null) {
            return sendPost(params.body, params.url, params.tag, params.retryCount, params.connectTimeout, params.readTimeout, params.retryInterval);
        }
        return null;
    }

    private static HttpResponse sendRequest(String url, String logTag, int retry, int connectTimeout, int readTimeout, int retryInterval) {
        return doRequest(false, null, url, logTag, retry, connectTimeout, readTimeout, retryInterval);
    }

    /**
     * Sends a POST request with the given content.
     */
    private static HttpResponse sendPost(String body, String url, String logTag, int retry, int connectTimeout, int readTimeout, int retryInterval) {
        return doRequest(true, body, url, logTag, retry, connectTimeout, readTimeout, retryInterval);
    }

    /**
     * retry counts extra attempts, so retry 2 allows up to three requests.
     */
    private static HttpResponse doRequest(boolean isPost, String body, String requestUrl, String logTag, int retry, int connectTimeout, int readTimeout, int retryInterval) {
        HttpURLConnection connection = null;

        try {
            if (!StringUtils.isEmpty(requestUrl)) {
                // Only negative values get defaults. Zero passes through, and HttpURLConnection
                // treats a zero timeout as infinite.
                if (connectTimeout < 0) {
                    connectTimeout = 5000;
                }
                if (retryInterval < 0) {
                    retryInterval = 1000;
                }
                if (readTimeout < 0) {
                    readTimeout = 60000;
                }
                URL url = new URL(requestUrl);
                // "https" is tested first because it also starts with "http". The match is
                // case-sensitive, and any other scheme returns null.
                if (requestUrl.startsWith("https")) {
                    connection = (HttpsURLConnection) url.openConnection();
                } else if (requestUrl.startsWith("http")) {
                    connection = (HttpURLConnection) url.openConnection();
                } else {
                    return null;
                }

                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                if (isPost) {
                    connection.setDoInput(true);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Accept", "application/octet-stream");
                    connection.setRequestMethod("POST");
                    // The body is written as characters in the platform default charset before
                    // getResponseCode sends the request.
                    OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
                    out.write(body);
                    out.flush();
                }

                int code = connection.getResponseCode();
                // server error: retry with a new request while retries are left
                if (code >= 500 && retry > 0) {
                    try {
                        Thread.sleep(retryInterval);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Example: with retry 1, a 503 sleeps retryInterval and recurses with retry 0.
                    // A second 503 then falls through and is returned as a response. This
                    // connection is disconnected only after the nested attempt returns.
                    --retry;
                    Logger2.info("ChannelSDK", "http post request retry");
                    if (isPost) {
                        return sendPost(body, requestUrl, logTag, retry, connectTimeout, readTimeout, retryInterval);
                    }
                    return sendRequest(requestUrl, logTag, retry, connectTimeout, readTimeout, retryInterval);
                }

                try {
                    // A 200, or a response with no error stream, reads the normal stream. Other
                    // codes read the error body.
                    if (code == 200 || connection.getErrorStream() == null) {
                        return readResponse(connection.getInputStream(), code, logTag);
                    }

                    return readResponse(connection.getErrorStream(), code, logTag);
                } catch (FileNotFoundException e) {
                    Logger2.error("ChannelSDK", "A resource conflict occurred with this request " + logTag);
                    return readResponse(null, code, logTag);
                }
            }
        } catch (SocketException e) {
            Logger2.error("ChannelSDK", "Http connect exception: " + e.getMessage());
        } catch (UnknownHostException e) {
            Logger2.error("ChannelSDK", "Http connect exception: " + e.getMessage());
        } catch (SocketTimeoutException e) {
            // Timeouts retry like server errors. Once retry reaches 0, the call falls through to
            // return null.
            if (retry > 0) {
                try {
                    Thread.sleep(retryInterval);
                } catch (InterruptedException e2) {
                    e2.printStackTrace();
                }
                Logger2.info("ChannelSDK", "socket time out , http post request retry");
                --retry;
                if (isPost) {
                    return sendPost(body, requestUrl, logTag, retry, connectTimeout, readTimeout, retryInterval);
                }
                return sendRequest(requestUrl, logTag, retry, connectTimeout, readTimeout, retryInterval);
            }
        } catch (Exception e) {
            // Any other failure, such as a malformed URL, is logged and yields null.
            Logger2.error("ChannelSDK", "Exception: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * The response always carries the code. The body is set only if the whole stream reads without
     * an IOException.
     */
    private static HttpResponse readResponse(InputStream inputStream, int code, String logTag) {
        HttpResponse obj = new HttpResponse(logTag, code);
        if (inputStream != null) {
            try {
                // Lines are decoded with the platform default charset and joined without line
                // separators, so newlines in the body are lost.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }

                obj.body = sb.toString();
            } catch (IOException e) {
                Logger2.error("ChannelSDK", "Read server response occurred IOException," + e.toString());
                return obj;
            }
        }

        return obj;
    }
}
