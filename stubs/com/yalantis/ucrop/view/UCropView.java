// Stand-in for the outside library com.yalantis.ucrop (uCrop): the crop image view with its overlay on top.
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class UCropView extends FrameLayout {

    private final GestureCropImageView cropImageView;
    private final OverlayView overlayView;

    public UCropView(Context context) {
        this(context, null);
    }

    public UCropView(Context context, AttributeSet attrs) {
        // The attributes reach only FrameLayout, whereas the real UCropView applies its styled
        // attributes to the crop view and the overlay.
        super(context, attrs);
        cropImageView = new GestureCropImageView(context);
        overlayView = new OverlayView(context);
        cropImageView.overlay = overlayView;
        addView(cropImageView, new LayoutParams(-1, -1));
        addView(overlayView, new LayoutParams(-1, -1));
    }

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
