package com.raldator.wallpaper.widget.picker.subsamplingview;

/**
 * Told by SubsamplingScaleImageView when its picture has been decoded and shown.
 */
public interface OnImageEventListener {
    /**
     * @param width  the source picture's width in pixels
     * @param height the source picture's height in pixels
     */
    void onImageLoaded(int width, int height);
}
