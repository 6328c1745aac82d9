/*
 * Uploads a local video file to OSS in several parts and returns the video id from the server's
 * upload callback, or null if any step fails. Every OSS request carries Date, Content-Type and
 * Authorization metadata issued by the app server through VideoUploadSession: initUpload before
 * the multipart upload starts, getPartUploadInfo before each part, and completePartUpload before
 * the merge. Parts are read one after another from a single FileInputStream, and the collected
 * ETags are sorted by part number before completion.
 */
package com.cyrano.client.video.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.cyrano.client.f.video.VideoUploadSession;
import com.cyrano.client.video.upload.model.UploadInfo;
import com.cyrano.client.video.upload.model.UploadItem;
import com.cyrano.client.util.IoUtils;
import com.cyrano.client.util.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * The video file uploader that VideoUploader drives: multipart OSS upload with signatures issued by the server.
 */
public class VideoFileUploader {

    /**
     * OSS client bound to one endpoint; it never signs requests itself because its credential
     * provider is NoopCredentialProvider.
     */
    private OSS oss;
    /**
     * Supplies the object keys and server-side signatures for each step of the upload.
     */
    private VideoUploadSession uploadApi;

    public VideoFileUploader(Context context, VideoUploadSession uploadApi) {
        this.uploadApi = uploadApi;
        oss = new OSSClient(context, "https://oss-cn-hangzhou.aliyuncs.com", new NoopCredentialProvider(), new ClientConfiguration());
    }

    /**
     * Returns the id from the data object of the callback body; any Throwable, including a failed
     * part or a malformed callback body, is logged and yields null.
     */
    public String uploadFile(String filePath) {
        String videoId = null;
        FileInputStream stream = null;
        try {
            Logger2.debug("=====upload start=====");
            // 获取上传信息和 object key
            UploadInfo uploadInfo = uploadApi.initUpload();
            // Only the first item from initUpload is used; its object key and signature start the
            // multipart upload.
            UploadItem firstItem = uploadInfo.getFirstItem();
            String object = firstItem.getObjectKey();
            String contentType = uploadInfo.getContentType();
            InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(UploadConfig.bucketName, object);
            ObjectMetadata meta = new ObjectMetadata();
            // Date and x-oss-date both carry the server-issued date that goes with its
            // Authorization value.
            meta.addUserMetadata("Date", firstItem.getDate());
            meta.addUserMetadata("x-oss-date", firstItem.getDate());
            meta.addUserMetadata("Content-Type", uploadInfo.getContentType());
            meta.addUserMetadata("Authorization", firstItem.getAuthorization());
            initRequest.setMetadata(meta);

            // 初始化分片上传
            InitiateMultipartUploadResult initResult = oss.initMultipartUpload(initRequest);
            // The uploadId ties every part and the final merge to this one multipart upload.
            String uploadId = initResult.getUploadId();

            File file = new File(filePath);
            stream = new FileInputStream(file);

            long fileLength = file.length();
            // 分片大小最小2M 最大5M
            final long partSize = Math.min(1024 * 1024 * 5, Math.max(fileLength / 3, 1024 * 1024 * 2));
            // Logs the part count rounded up, so 3 MiB at 2 MiB per part logs 2.
            Logger2.debug("chucklength : " + (fileLength % partSize == 0 ? fileLength / partSize : (fileLength / partSize) + 1));

            // OSS part numbers start at 1, so the counter does too.
            int partNumber = 1;
            long start = 0;
            long end;
            List<PartETag> partETags = new ArrayList<PartETag>();

            Logger2.debug("=====upload part=====");
            // Each pass reads the next bytes from the stream, so parts come out in file order; the
            // last part holds whatever remains, such as the final 1 MiB of a 3 MiB file.
            while (start < fileLength) {
                end = Math.min(fileLength, start + partSize);
                long curPartSize = end - start;

                // The int cast stays in range because curPartSize is at most 5 MiB.
                byte[] partContent = IOUtils.readStreamAsBytesArray(stream, (int) curPartSize);
                // 获取分片的上传信息
                UploadItem uploadItem = uploadApi.getPartUploadInfo(String.valueOf(partNumber), uploadId, object);
                // The object key is replaced by the server's answer, and that key is then used for
                // this part, the later parts and the merge.
                object = uploadItem.getObjectKey();

                UploadPartRequest uploadPart = new UploadPartRequest(UploadConfig.bucketName, object, uploadId, partNumber);
                uploadPart.setPartContent(partContent);

                ObjectMetadata metas = new ObjectMetadata();
                metas.addUserMetadata("Date", uploadItem.getDate());
                metas.addUserMetadata("x-oss-date", uploadItem.getDate());
                // The content type from initUpload is reused unchanged for every part and for the
                // merge.
                metas.addUserMetadata("Content-Type", contentType);
                metas.addUserMetadata("Authorization", uploadItem.getAuthorization());
                uploadPart.setMetadata(metas);
                // 开始上传分片
                try {
                    UploadPartResult uploadPartResult = oss.uploadPart(uploadPart);
                    Logger2.debug(new StringBuilder().append("PartNumber ：").append(uploadPart.getPartNumber()).append(" Success! \n").append(" ETag ：")
                            .append(uploadPartResult.getETag()).toString());
                    // Records the part number with its ETag; the merge request lists all of these
                    // pairs.
                    partETags.add(new PartETag(uploadPart.getPartNumber(), uploadPartResult.getETag()));
                } catch (ServiceException e) {
                    Logger2.errorWithException(e, "upload part failed!!");
                    OSSLog.logError("ErrorCode:" + e.getErrorCode());
                    OSSLog.logError("RequestId:" + e.getRequestId());
                    OSSLog.logError("HostId:" + e.getHostId());
                    OSSLog.logError("RawMessage:" + e.getRawMessage());
                    throw e;
                } catch (Exception e) {
                    Logger2.errorWithException(e, "upload part failed!!");
                    throw e;
                }
                // The next part starts where this one ended.
                start = end;
                partNumber++;
                Logger2.debug("part index:" + partNumber);
            }
            // Closes the stream on the success path; the outer catch handles it when an exception
            // is thrown.
            stream.close();

            // 获取完成合并请求的签名信息
            Logger2.debug("=====upload complete=====");
            // Fetches a fresh server signature and the callback setting for the merge request.
            UploadItem uploadItem = uploadApi.completePartUpload(uploadId, object);

            // 请求体按照 part_number 从小到大排序
            Collections.sort(partETags, new Comparator<PartETag>() {
                @Override
                public int compare(PartETag lhs, PartETag rhs) {
                    // The loop already appends parts in ascending order, so in that case the sort
                    // leaves the list unchanged.
                    return (lhs.getPartNumber() < rhs.getPartNumber()) ? -1 : ((lhs.getPartNumber() == rhs.getPartNumber())) ? 0 : 1;
                }
            });

            // 完成分片上传
            CompleteMultipartUploadRequest completeMultipartUploadRequest = new CompleteMultipartUploadRequest(UploadConfig.bucketName, object, uploadId, partETags);
            ObjectMetadata metas = new ObjectMetadata();
            metas.addUserMetadata("Date", uploadItem.getDate());
            metas.addUserMetadata("x-oss-date", uploadItem.getDate());
            metas.addUserMetadata("Content-Type", contentType);
            metas.addUserMetadata("Authorization", uploadItem.getAuthorization());
            completeMultipartUploadRequest.setMetadata(metas);
            // 设置上传回调
            completeMultipartUploadRequest.setCallback(uploadItem.getCallback());
            // OSS runs the server-supplied callback after the merge and returns its response body,
            // from which the video id is read.
            CompleteMultipartUploadResult result = oss.completeMultipartUpload(completeMultipartUploadRequest);
            // Expects a JSON object holding a data object; a body without one throws JSONException
            // and the method returns null.
            JSONObject jsonObj = new JSONObject(result.getServerCallbackReturnBody()).getJSONObject("data");
            Logger2.debug("=====upload end=====");
            videoId = jsonObj.optString("id");
        } catch (Throwable e) {
            Logger2.errorWithException(e, "upload failed!!!");
            // Releases the file stream on the failure path.
            IoUtils.close(stream);
        }
        return videoId;
    }

    // 签名由服务端下发，本地不做签名
    private class NoopCredentialProvider extends OSSCustomSignerCredentialProvider {
        /**
         * Produces no signature of its own; each request carries the Authorization value the
         * server issued instead.
         */
        @Override
        public String signContent(String content) {
            return "";
        }
    }


}
