/*
 * Immutable wrapper of one picture's file path, set once at construction and read through
 * getFilePath.
 */
package com.raldator.wallpaper.bean;

/**
 * A device picture shown in the picker grid.
 */
public class PhotoBean {
    private final String filePath;

    public PhotoBean(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
