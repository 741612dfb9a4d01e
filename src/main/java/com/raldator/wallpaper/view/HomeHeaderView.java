/*
 * Vertical header inflated from view_home_header. It wires four ranking entries to
 * RankingActivity. The VIP line keeps its inflated text until a caller invokes set_vip, which
 * reads app.getVip at that moment.
 */
package com.raldator.wallpaper.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.RankingActivity;
import com.raldator.wallpaper.app.app;

/**
 * Home tab header: the VIP state and the four ranking categories, each opening RankingActivity
 * with its name as the extra "title".
 */
public class HomeHeaderView extends LinearLayout {
    private final TextView tv_header_vip;

    public HomeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_home_header, this);
        tv_header_vip = findViewById(R.id.tv_header_vip);
        // Each entry sends its own displayed text as the "title" extra, so changing a label in the
        // layout also changes the title RankingActivity receives.
        for (int id : new int[]{R.id.tv_ranking_first, R.id.tv_ranking_second, R.id.tv_ranking_third, R.id.tv_ranking_fourth}) {
            findViewById(id).setOnClickListener(v -> context.startActivity(new Intent(context, RankingActivity.class)
                    .putExtra("title", ((TextView) v).getText().toString())));
        }
    }

    public void set_vip() {
        tv_header_vip.setText(app.getVip() ? R.string.home_vip_on : R.string.home_vip_off);
    }
}
