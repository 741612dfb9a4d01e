/*
 * Holds the one ImageLoader that SImagePicker.getPickerConfig creates lazily and that picker views
 * share.
 */
package com.raldator.wallpaper.view.picker;

public class PickerConfig {
    private final ImageLoader imageLoader;

    public PickerConfig(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
