/*
 * Frame holding one SubsamplingScaleImageView at full size. Max scale and image source pass
 * straight through, and getOriginImageView exposes the inner view so callers can attach listeners.
 */
package com.raldator.wallpaper.widget.picker;

import android.content.Context;
import android.widget.FrameLayout;

import com.raldator.wallpaper.widget.picker.subsamplingview.ImageSource;
import com.raldator.wallpaper.widget.picker.subsamplingview.SubsamplingScaleImageView;

/**
 * One page of the picture viewers: a zoomable picture filling the page; a tap on it is a click on
 * the page.
 */
public class PicturePreviewPageView extends FrameLayout {
    private final SubsamplingScaleImageView originImageView;

    public PicturePreviewPageView(Context context) {
        super(context);
        originImageView = new SubsamplingScaleImageView(context);
        // The inner view consumes every touch, so its click is forwarded to this frame's
        // performClick. Page click listeners therefore belong on this frame.
        originImageView.setOnClickListener(v -> performClick());
        addView(originImageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMaxScale(float maxScale) {
        originImageView.setMaxScale(maxScale);
    }

    public SubsamplingScaleImageView getOriginImageView() {
        return originImageView;
    }

    public void setOriginImage(ImageSource source) {
        originImageView.setImage(source);
    }
}
