/*
 * Shows a horizontal row of grid layout choices. initView builds twelve entries and then creates
 * GridStyleAdapter with them. Each entry pairs an icon with a column count, a row count, a
 * rounded-corner flag and an aspect ratio. Entries come in pairs for the same grid size, rounded
 * first and then square-cornered.
 */
package com.raldator.wallpaper.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.adapter.GridStyleAdapter;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.bean.GridStyleBean;

import java.util.ArrayList;
import java.util.List;

public class GridStyleFragment extends BaseFragment {

    @BindView(R.id.style_recyclerView)
    RecyclerView recyclerView;
    private GridStyleAdapter adapter;
    /**
     * Filled once by initData; list order is the order shown.
     */
    private List<GridStyleBean> datas;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_grid_style;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        initData();
        adapter = new GridStyleAdapter(getContext(), datas);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void initData() {
        datas = new ArrayList<>();
        // Sizes run 3x3, 2x2, 1x2, 1x3, 2x3, then a 2x3 rectangle; each size appears rounded, then
        // square.
        initBean(R.mipmap.icon_style_3_3_round, 3, 3, true);
        initBean(R.mipmap.icon_style_3_3, 3, 3, false);
        initBean(R.mipmap.icon_style_2_2_round, 2, 2, true);
        initBean(R.mipmap.icon_style_2_2, 2, 2, false);
        initBean(R.mipmap.icon_style_1_2_round, 1, 2, true);
        initBean(R.mipmap.icon_style_1_2, 1, 2, false);
        initBean(R.mipmap.icon_style_1_3_round, 1, 3, true);
        initBean(R.mipmap.icon_style_1_3, 1, 3, false);
        initBean(R.mipmap.icon_style_2_3_round, 2, 3, true);
        initBean(R.mipmap.icon_style_2_3, 2, 3, false);
        // Only this last pair passes its own aspect ratio, 1.5; every earlier entry gets 1.
        initBean(R.mipmap.icon_style_rectangle_2_3_round, 2, 3, true, 1.5f);
        initBean(R.mipmap.icon_style_rectangle_2_3, 2, 3, false, 1.5f);
    }

    /**
     * Same as the five-argument form, with aspectRatio fixed at 1.
     */
    private void initBean(int iconRes, int numX, int numY, boolean isRound) {
        GridStyleBean bean = new GridStyleBean();
        bean.iconRes = iconRes;
        bean.numX = numX;
        bean.numY = numY;
        bean.isRound = isRound;
        bean.aspectRatio = 1f;
        datas.add(bean);
    }

    private void initBean(int iconRes, int numX, int numY, boolean isRound, float aspectRatio) {
        GridStyleBean bean = new GridStyleBean();
        bean.iconRes = iconRes;
        bean.numX = numX;
        bean.numY = numY;
        bean.isRound = isRound;
        bean.aspectRatio = aspectRatio;
        datas.add(bean);
    }
}
