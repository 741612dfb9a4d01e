/*
 * Gives every grid cell the same inset on all sides, so the gap between two neighbours is twice
 * the outer edge gap.
 */
package com.raldator.wallpaper.widget.picker;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin even gap around the cells of the picker grid.
 */
public class GridInsetDecoration extends RecyclerView.ItemDecoration {
    /**
     * Rounding the density gives about one dp in pixels; for example, density 2.75 gives 3 px.
     */
    private final int inset = Math.round(Resources.getSystem().getDisplayMetrics().density);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(inset, inset, inset, inset);
    }
}
