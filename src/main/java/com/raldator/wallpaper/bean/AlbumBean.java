/*
 * One album of the picker. Folder and display name are fixed at construction, while coverPath and
 * count are mutable public fields set after it.
 */
package com.raldator.wallpaper.bean;

/**
 * A picture folder of the device; a null folder stands for all pictures.
 */
public class AlbumBean {
    public final String folder;
    public final String displayName;
    public String coverPath;
    public int count;

    public AlbumBean(String folder, String displayName) {
        this.folder = folder;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
