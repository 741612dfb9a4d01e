// Stand-in for the outside library com.ms.banner (Banner): pages turn like the outer faces of a cube.
package com.ms.banner.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CubeOutTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(position < 0f ? page.getWidth() : 0f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setRotationY(90f * position);
    }
}
