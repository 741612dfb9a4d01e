// Stand-in for the outside library com.jpeng.jptabbar (JPTabBar): a row of icon-and-title tabs.
package com.jpeng.jptabbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JPTabBar extends LinearLayout {

    /**
     * Fixed grey shades stand in for the normal and selected tab colors, which the real JPTabBar
     * lets a layout set.
     */
    private static final int NORMAL_COLOR = 0xFF999999;
    private static final int SELECTED_COLOR = 0xFF333333;

    private int[] normalIcons;
    private int[] selectedIcons;
    private int[] titles;
    private int selected = -1;
    private OnTabSelectListener listener;

    public JPTabBar(Context context) {
        this(context, null);
    }

    public JPTabBar(Context context, AttributeSet attrs) {
        // The attributes reach only LinearLayout, so unlike the real JPTabBar no tab-bar XML
        // attributes are read and everything must be set in code.
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public JPTabBar setNormalIcons(int... icons) {
        normalIcons = icons;
        return this;
    }

    public JPTabBar setSelectedIcons(int... icons) {
        selectedIcons = icons;
        return this;
    }

    public JPTabBar setTitles(int... titles) {
        this.titles = titles;
        return this;
    }

    /** Builds one tab per title. */
    public void generate() {
        removeAllViews();
        selected = -1;
        for (int i = 0; i < titles.length; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(normalIcons[i]);
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            title.setTextColor(NORMAL_COLOR);
            tab.addView(icon);
            tab.addView(title);
            final int index = i;
            tab.setOnClickListener(v -> setSelectTab(index));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    /** Selects a tab as a tap on it does: the listener may refuse, else it hears of it. */
    public void setSelectTab(int index) {
        if (index == selected || index < 0 || index >= getChildCount()) return;
        if (listener != null && listener.onInterruptSelect(index)) return;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean on = i == index;
            tab.setSelected(on);
            ((ImageView) tab.getChildAt(0)).setImageResource(on ? selectedIcons[i] : normalIcons[i]);
            ((TextView) tab.getChildAt(1)).setTextColor(on ? SELECTED_COLOR : NORMAL_COLOR);
        }
        selected = index;
        if (listener != null) listener.onTabSelect(index);
    }

    public void setTabListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
