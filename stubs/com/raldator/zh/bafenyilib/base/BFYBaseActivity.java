package com.raldator.zh.bafenyilib.base;

import androidx.appcompat.app.AppCompatActivity;

/** Stands in for the maker's SDK (bafenyilib) base activity; swipe-back is only a switch here. */
public class BFYBaseActivity extends AppCompatActivity {
    private final SwipeBackLayout swipeBackLayout = new SwipeBackLayout();

    public SwipeBackLayout getSwipeBackLayout() {
        return swipeBackLayout;
    }

    public static class SwipeBackLayout {
        private boolean enableGesture = true;

        public void setEnableGesture(boolean enable) {
            enableGesture = enable;
        }
    }
}
