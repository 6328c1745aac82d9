package com.cyrano.client.video.upload.model;

public class VideoInfo
{
    /**
     * 视频ID
     */
    public String id;
    /**
     * 视频标题
     */
    public String title;
    /**
     * 视频格式
     */
    public String format;
    /**
     * 视频URL地址
     */
    public String url;
    /**
     * 视频时长
     */
    public String duration;
    /**
     * 视频分辨率
     */
    public String resolution;
    /**
     * 视频大小
     */
    public String size;
    /**
     * 是否有水印
     */
    public boolean hasWatermark;
    /**
     * 海报地址
     */
    public String posterUrl;
    /**
     * 额外信息
     */
    public String extra;
}
