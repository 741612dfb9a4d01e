/*
 * Shows the host activity's dialog as soon as the view is set up, and loading news does nothing
 * beyond that.
 */
package com.raldator.wallpaper.fragment;

import android.os.Bundle;

import com.raldator.wallpaper.R;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.base.BaseFragment;

public class NewsFragment extends BaseFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        loadNews();
    }

    /**
     * The cast requires the host to be a BaseActivity; any other host throws ClassCastException.
     */
    private void loadNews() {
        ((BaseActivity) requireActivity()).showDialog();
    }
}
