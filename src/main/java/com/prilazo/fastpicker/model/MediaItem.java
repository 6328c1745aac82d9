/*
 * Package-private base with fields each media record shares: names, path, dimensions, size,
 * timestamps and folder.
 */
package com.prilazo.fastpicker.model;

class MediaItem {

    public String title;
    public String path;
    public String display_name;
    public int width;
    public int height;
    public long size;
    public long dateAdded;
    public long dateModified;
    public String folderName;
}
