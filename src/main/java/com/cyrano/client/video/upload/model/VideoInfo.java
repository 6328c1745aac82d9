/*
 * Mutable holder with public fields and no methods. Callers read and write the fields directly, so
 * nothing checks them or sets defaults beyond Java's null and false.
 */
package com.cyrano.client.video.upload.model;

public class VideoInfo
{
    /**
     * 视频描述
     */
    public String description;
    /**
     * 视频标题
     */
    public String title;
    /**
     * 上传者的uid
     */
    public String uid;
    /**
     * 视频的本地路径
     */
    public String path;
    /**
     * 上传后的视频ID
     */
    public String videoId;
    /**
     * 视频标签
     */
    public String tags;
    /**
     * 上传后的封面地址
     */
    public String thumbnailUrl;
    /**
     * 是否有水印
     */
    public boolean hasWatermark;
    /**
     * 视频所在文件夹名
     */
    public String folderName;
    /**
     * 额外信息
     */
    public String extra;
}
