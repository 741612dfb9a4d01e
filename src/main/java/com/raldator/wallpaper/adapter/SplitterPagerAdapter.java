/*
 * Hands a fixed list of fragments to a ViewPager in list order; the behaviour flag keeps only the
 * visible page resumed and holds the others at started.
 */
package com.raldator.wallpaper.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the grid cut options (grid style, border thickness, border colour).
 */
public class SplitterPagerAdapter extends FragmentPagerAdapter {
    /**
     * Owned by the caller; the adapter reads it but never changes it.
     */
    private final List<Fragment> fragments;

    public SplitterPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
