package com.raldator.wallpaper.widget.picker.subsamplingview;

/**
 * Where SubsamplingScaleImageView reads its picture from: a file path or a file:// uri.
 */
public final class ImageSource {
    private final String path;

    private ImageSource(String path) {
        this.path = path;
    }

    public static ImageSource uri(String uri) {
        return new ImageSource(uri != null && uri.startsWith("file://") ? uri.substring(7) : uri);
    }

    String getPath() {
        return path;
    }
}
