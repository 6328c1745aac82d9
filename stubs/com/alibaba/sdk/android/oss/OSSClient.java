/* Stand-in for the Aliyun OSS client (the maker's SDK, not rebuilt here): really uploads, single and multipart, to the
 * endpoint that ServerSetting.rewrite gives (the local replacement server when it is set). See README, "Stand-ins". */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.cyrano.client.http.ServerSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okio.BufferedSource;
import okio.Okio;

/**
 * Requests (path style, <endpoint>/<bucket>/<objectKey>): PUT the object; multipart: POST ?uploads (reply XML with
 * UploadId), PUT ?partNumber=N&uploadId=ID per part (reply header ETag), POST ?uploadId=ID with the part list as XML
 * (reply body = the server's callback answer). User metadata goes as x-oss-meta-* headers, the callback as
 * x-oss-callback. Requests are not signed (the replacement server checks no signature).
 */
public class OSSClient implements OSS {
    private static final int CHUNK = 16 * 1024;
    private final String endpoint;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider) {
        this(context, endpoint, credentialProvider, new ClientConfiguration());
    }

    /**
     * Keeps only the endpoint, minus one trailing slash; context, credentialProvider and conf are
     * ignored here, whereas the SDK signs each request with the provider's credentials and applies
     * the configuration.
     */
    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider, ClientConfiguration conf) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
    }

    @Override
    public void asyncPutObject(final PutObjectRequest request, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = request.getUploadData();
                    if (data == null) {
                        File file = new File(request.getUploadFilePath());
                        InputStream in = new FileInputStream(file);
                        try {
                            data = IOUtils.readStreamAsBytesArray(in, (int) file.length());
                        } finally {
                            in.close();
                        }
                    }
                    // Passes no metadata, so metadata set on a PutObjectRequest is not sent in
                    // this stub, while the SDK sends it as headers with the object.
                    Reply reply = send("PUT", request.getBucketName(), request.getObjectKey(), "", null, null, data,
                            request.getProgressCallback(), request);
                    callback.onSuccess(request, new PutObjectResult(reply.etag, reply.requestId));
                } catch (IOException e) {
                    callback.onFailure(request, new ClientException(e.getMessage(), e), null);
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                }
            }
        });
    }

    @Override
    public InitiateMultipartUploadResult initMultipartUpload(InitiateMultipartUploadRequest request) throws ClientException, ServiceException {
        Reply reply = send("POST", request.getBucketName(), request.getObjectKey(), "?uploads", request.getMetadata(), null, new byte[0], null, null);
        String uploadId = tag(reply.body, "UploadId");
        if (uploadId == null) {
            throw new ClientException("no UploadId in reply: " + reply.body, null);
        }
        return new InitiateMultipartUploadResult(uploadId);
    }

    @Override
    public UploadPartResult uploadPart(UploadPartRequest request) throws ClientException, ServiceException {
        String query = "?partNumber=" + request.getPartNumber() + "&uploadId=" + request.getUploadId();
        Reply reply = send("PUT", request.getBucketName(), request.getObjectKey(), query, request.getMetadata(), null,
                request.getPartContent(), null, null);
        return new UploadPartResult(reply.etag);
    }

    @Override
    public CompleteMultipartUploadResult completeMultipartUpload(CompleteMultipartUploadRequest request) throws ClientException, ServiceException {
        StringBuilder xml = new StringBuilder("<CompleteMultipartUpload>");
        for (PartETag part : request.getPartETags()) {
            xml.append("<Part><PartNumber>").append(part.getPartNumber()).append("</PartNumber><ETag>")
                    .append(part.getETag()).append("</ETag></Part>");
        }
        xml.append("</CompleteMultipartUpload>");
        Reply reply = send("POST", request.getBucketName(), request.getObjectKey(), "?uploadId=" + request.getUploadId(),
                request.getMetadata(), request.getCallback(), xml.toString().getBytes(), null, null);
        return new CompleteMultipartUploadResult(reply.body);
    }

    @SuppressWarnings("unchecked")
    private Reply send(String method, String bucket, String key, String query, ObjectMetadata meta, String callback,
                       byte[] body, OSSProgressCallback progress, Object request) throws ClientException, ServiceException {
        HttpURLConnection conn = null;
        try {
            // The bucket goes in the path here; the SDK by default puts it in the host name
            // instead, as bucket.endpoint/key.
            String url = ServerSetting.rewrite(endpoint + "/" + bucket + "/" + key + query);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            if (meta != null) {
                for (Map.Entry<String, String> e : meta.getUserMetadata().entrySet()) {
                    conn.setRequestProperty("x-oss-meta-" + e.getKey().toLowerCase(), e.getValue());
                }
            }
            if (callback != null && callback.length() > 0) {
                conn.setRequestProperty("x-oss-callback", callback);
            }
            OutputStream out = conn.getOutputStream();
            for (int off = 0; off < body.length; ) {
                int n = Math.min(CHUNK, body.length - off);
                out.write(body, off, n);
                off += n;
                if (progress != null) {
                    progress.onProgress(request, off, body.length);
                }
            }
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 300 ? conn.getInputStream() : conn.getErrorStream();
            String text = readAll(in);
            String requestId = conn.getHeaderField("x-oss-request-id");
            if (code >= 300) {
                String errorCode = tag(text, "Code");
                throw new ServiceException(code, errorCode != null ? errorCode : String.valueOf(code), requestId,
                        tag(text, "HostId"), text);
            }
            return new Reply(conn.getHeaderField("ETag"), requestId, text);
        } catch (IOException e) {
            throw new ClientException(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (BufferedSource source = Okio.buffer(Okio.source(in))) {
            return source.readUtf8();
        }
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static class Reply {
        final String etag;
        final String requestId;
        final String body;

        Reply(String etag, String requestId, String body) {
            this.etag = etag;
            this.requestId = requestId;
            this.body = body;
        }
    }
}
