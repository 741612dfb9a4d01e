/*
 * Shows a horizontal, scrolling row of border color choices. initView first builds a list of
 * eleven entries, each pairing a swatch drawable with its ARGB color int, and then hands that list
 * to BorderColorAdapter, so the list must exist before the adapter is made. Nothing else in the
 * fragment reads or changes the list afterwards.
 */
package com.raldator.wallpaper.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.adapter.BorderColorAdapter;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.bean.BorderColorBean;

import java.util.ArrayList;
import java.util.List;

public class BorderColorFragment extends BaseFragment {

    @BindView(R.id.color_recyclerView)
    RecyclerView recyclerView;
    private BorderColorAdapter adapter;
    /**
     * Filled once by initData; the order of entries here is the order of the row on screen.
     */
    private List<BorderColorBean> datas;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_border_color;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Must run before the adapter is built, since the adapter is given datas.
        initData();
        adapter = new BorderColorAdapter(getContext(), datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        datas = new ArrayList<>();
        // Colors are ARGB ints, and each one here has alpha 0xFF, so every swatch is opaque.
        initBean(R.drawable.shape_border_color_1, 0xFFFFFFFF);
        initBean(R.drawable.shape_border_color_2, 0xFFeeeeee);
        initBean(R.drawable.shape_border_color_3, 0xFF232323);
        initBean(R.drawable.shape_border_color_4, 0xFFC80000);
        initBean(R.drawable.shape_border_color_5, 0xFFFFE2B4);
        initBean(R.drawable.shape_border_color_6, 0xFF00C828);
        initBean(R.drawable.shape_border_color_7, 0xFF5AA5FF);
        initBean(R.drawable.shape_border_color_8, 0xFF005BC8);
        initBean(R.drawable.shape_border_color_9, 0xFFFFC05A);
        initBean(R.drawable.shape_border_color_10, 0xFFFFB4B4);
        initBean(R.drawable.shape_border_color_11, 0xFFF55AFB);
    }

    /**
     * Appends one entry to datas, pairing the swatch drawable with its color int.
     */
    private void initBean(int res, int color) {
        BorderColorBean bean = new BorderColorBean();
        bean.res = res;
        bean.color = color;
        datas.add(bean);
    }
}
