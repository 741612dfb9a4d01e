/*
 * Plain mutable holder; path is the file decoded when the pictures are stitched.
 */
package com.raldator.wallpaper.bean;

/**
 * A picture to splice: its path and the size it is shown at.
 */
public class LineSplicingBean {
    public String path;
    public int width;
    public int height;
}
