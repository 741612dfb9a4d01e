/*
 * Binds BorderThicknessFragment's seekBar from the inflated view and clears it again on unbind.
 */
package com.raldator.wallpaper.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.widget.range.RangeSeekBar;

public class BorderThicknessFragment_ViewBinding implements Unbinder {
    private BorderThicknessFragment target;

    public BorderThicknessFragment_ViewBinding(BorderThicknessFragment target, View source) {
        this.target = target;

        // Throws if the layout has no view with this id, or if that view is not a RangeSeekBar.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar, "field 'seekBar'", RangeSeekBar.class);
    }

    @Override
    public void unbind() {
        BorderThicknessFragment target = this.target;
        // A second unbind call fails here, since the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBar = null;
    }
}
