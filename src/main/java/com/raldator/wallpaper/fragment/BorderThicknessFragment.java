/*
 * Lets the user pick a border thickness on a stepped seek bar and announces each new choice as a
 * broadcast with action "graphic_screenshot_cut_border_thickness". The bar's whole-number step is
 * kept in selRatio, and the broadcast carries twice that value. setSelRatio goes the other way,
 * halving an incoming value to move the bar. Because each change is compared against selRatio, a
 * broadcast goes out only when the whole step changes.
 */
package com.raldator.wallpaper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import butterknife.BindView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.widget.range.OnRangeChangedListener;
import com.raldator.wallpaper.widget.range.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

public class BorderThicknessFragment extends BaseFragment {

    @BindView(R.id.seekBar)
    RangeSeekBar seekBar;
    private Activity mActivity;
    private List<Integer> images;
    /**
     * Current step of the bar; the broadcast value is this times two.
     */
    private int selRatio = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_border_thickness;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mActivity = getActivity();
        // The pattern "0" shows the indicator value with no decimals.
        seekBar.setIndicatorTextDecimalFormat("0");
        int line = R.drawable.shape_progress_one;
        // Five copies of the same drawable, one per step mark.
        images = new ArrayList<>();
        images.add(line);
        images.add(line);
        images.add(line);
        images.add(line);
        images.add(line);
        seekBar.setStepsDrawable(images);
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The float is truncated, so moving from 2.0 to 2.9 stays on step 2 and sends
                // nothing.
                if (selRatio != ((int) leftValue)) {
                    selRatio = ((int) leftValue);
                    Intent intent = new Intent();
                    // Step 3 is sent as 6.
                    intent.putExtra("BORDER_RATIO", selRatio * 2);
                    intent.setAction("graphic_screenshot_cut_border_thickness");
                    getActivity().sendBroadcast(intent);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * Maps a broadcast-scale value back to a step by integer halving: 6 gives step 3, and 5 gives
     * 2. Zero or negative values leave the bar untouched. selRatio is set before setProgress, so
     * if the bar reports the move back through the listener, the equal value stops a repeat
     * broadcast.
     */
    public void setSelRatio(int ratio) {
        if (ratio > 0) {
            selRatio = ratio / 2;
            seekBar.setProgress(selRatio);
        }
    }
}
