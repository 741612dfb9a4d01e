// Stand-in for the outside library com.jpeng.jptabbar (JPTabBar): told of tab selections.
package com.jpeng.jptabbar;

public interface OnTabSelectListener {

    /** Returning true keeps the current tab. */
    boolean onInterruptSelect(int index);

    void onTabSelect(int index);
}
