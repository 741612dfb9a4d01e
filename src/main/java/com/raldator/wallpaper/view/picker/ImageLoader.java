/*
 * Wraps Glide for the picker. Grid cells and album covers load through bindImage, and
 * createFakeImageView makes a blank full-size placeholder.
 */
package com.raldator.wallpaper.view.picker;

import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the picker's pictures with Glide.
 */
public class ImageLoader {

    /** Loads the picture as the view's scale type shows it (thumbnails crop, pages fit). */
    public void bindImage(ImageView imageView, Uri uri) {
        // Glide.with(imageView) ties the request to the view's lifecycle. into() replaces any
        // earlier load into the same view, which matters when list cells are reused.
        Glide.with(imageView).load(uri).into(imageView);
    }

    /** An empty full-size image view that stands in until a preview page has loaded. */
    public ImageView createFakeImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }
}
