/*
 * Keeps the upload bucket name in a mutable static field that the init, part and merge requests of
 * VideoFileUploader all read.
 */
package com.cyrano.client.video.upload;

/**
 * Where VideoFileUploader puts video files. The server signs each part for this bucket.
 */
public class UploadConfig {
    public static String bucketName = "sm-frontend-cdn-media";
}
