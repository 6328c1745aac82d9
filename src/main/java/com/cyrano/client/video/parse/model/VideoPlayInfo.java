/*
 * Carries one video's play info from a parse query to its callers; every field is filled through a
 * setter, while only format, url, size and posterUrl can be read back.
 */
package com.cyrano.client.video.parse.model;

/**
 * A video's play information as /ucVideoPlay/getUrl answers it: the first rendition's first fragment
 * and the first poster. format is a MIME type such as "video/mp4".
 */
public class VideoPlayInfo {
    /**
     * Fields whose setter is never called keep Java defaults: null for the strings, false for
     * hasWatermark and 0 for duration, size, width and height.
     */
    private String id;
    private String title;
    private boolean hasWatermark;
    private String resolution;
    private String format;
    private String url;
    private int duration;
    /**
     * A long, so values above Integer.MAX_VALUE fit.
     */
    private long size;
    private int width;
    private int height;
    private String posterUrl;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHasWatermark(boolean hasWatermark) {
        this.hasWatermark = hasWatermark;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }
}
