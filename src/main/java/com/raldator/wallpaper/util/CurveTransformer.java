/*
 * Scales and tilts each gallery item by its distance from the centre, anchored at its bottom edge.
 */
package com.raldator.wallpaper.util;

import android.view.View;

import github.hellocsl.layoutmanager.gallery.GalleryLayoutManager;

/**
 * Gallery item transformer: the centre item stands upright at full size, the side items shrink
 * and tilt away around their bottom edge, so the row curves like an arc.
 */
public class CurveTransformer implements GalleryLayoutManager.ItemTransformer {

    @Override
    public void transformItem(GalleryLayoutManager layoutManager, View item, float fraction) {
        // Pivot at the bottom centre, so scaling and rotation keep the bottom edge in place.
        item.setPivotX(item.getWidth() / 2f);
        item.setPivotY(item.getHeight());
        // fraction is the item's offset from the centre. At 0 the scale is 1; at ±1 it is 0.8 and
        // the rotation is ±10 degrees.
        float scale = 1 - 0.2f * Math.abs(fraction);
        item.setScaleX(scale);
        item.setScaleY(scale);
        item.setRotation(10 * fraction);
    }
}
