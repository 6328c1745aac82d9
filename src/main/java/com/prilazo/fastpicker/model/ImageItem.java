/*
 * Image record that adds description, x/y, orientation and flags to MediaItem.
 */
package com.prilazo.fastpicker.model;

public class ImageItem extends MediaItem {

    public String description;
    public double x,y;
    public int orientation;
    public int flags;

}
