/*
 * Audio media record: adds artist, album, genre, MIME type, category, description, duration, flags
 * and x/y to the shared MediaItem fields.
 */
package com.prilazo.fastpicker.model;

public class AudioItem extends MediaItem {
    public String artist;
    public String bucketName;
    public String album;
    public String genre;
    public String mimeType;
    public String category;
    public String description;
    public long duration;
    public int flags;
    public double x,y;
}
