/*
 * Video record that extends MediaItem with duration, MIME type, album and bucket, several boolean
 * flags, last-played time and year.
 */
package com.prilazo.fastpicker.model;

public class VideoItem extends MediaItem {
    public long duration;
    public String mimeType;
    public long dateTaken;
    public boolean isLocked;
    public String album;
    public String bucketName;
    public boolean isHdr;
    public boolean hasSubtitles;
    public boolean isFavorite;
    public long lastPlayed;
    public boolean isProtected;
    public int year;
}
