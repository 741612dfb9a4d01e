/*
 * Lets the user page through picture Uris read from shared preferences and change which file paths
 * are selected before returning to the caller. initView loads the Uris and copies the incoming
 * selection and limits from the intent. It then hooks up a ViewPager whose page changes call
 * updatePage to redraw the position title and the selection number. toggleCurrent and the next
 * button edit or check the selection, and every exit goes through finishWith, so the caller always
 * receives the current list and the original flag.
 */
package com.raldator.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.PickerBean;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.wallpaper.widget.picker.NumberCheckBox;

import java.util.ArrayList;

/**
 * Pages through the pictures PhotoPickerActivity hands over (JSON under "long_image"); the check
 * mark changes the selection. Back returns it with RESULT_CANCELED, next with RESULT_OK.
 */
public class PickerPreviewActivity extends BaseActivity {
    private ViewPager viewPager;
    private TextView tv_title;
    private NumberCheckBox checkBox;
    private ArrayList<Uri> photos;
    private ArrayList<String> selected;
    private boolean original;
    private int maxCount;
    private int minCount;

    @Override
    protected int getLayout() {
        return R.layout.activity_picker_preview;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // A null result from Gson gives an empty list, so the pager shows no pages.
        PickerBean pickerBean = new Gson().fromJson(SPUtils.getInstance().getString("long_image"), PickerBean.class);
        photos = pickerBean == null ? new ArrayList<>() : pickerBean.getImageUri();
        // A fresh list is filled from the extra, so edits here leave the extra's own list
        // untouched.
        selected = new ArrayList<>();
        if (getIntent().getStringArrayListExtra("picture_selected") != null) {
            selected.addAll(getIntent().getStringArrayListExtra("picture_selected"));
        }
        original = getIntent().getBooleanExtra("select_original", false);
        // The defaults mean no upper limit, and at least one picture is needed before next is
        // accepted.
        maxCount = getIntent().getIntExtra("max_count", Integer.MAX_VALUE);
        minCount = getIntent().getIntExtra("min_count", 1);
        viewPager = findViewById(R.id.viewPager);
        tv_title = findViewById(R.id.tv_title);
        checkBox = findViewById(R.id.checkBox);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Each page is a new ImageView bound through the picker's image loader and returned as
            // the page key, which isViewFromObject compares by identity and destroyItem removes.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView page = new ImageView(container.getContext());
                SImagePicker.getPickerConfig().getImageLoader().bindImage(page, photos.get(position));
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePage();
            }
        });
        // Jumps without animation; when the target is already the current page no page-change
        // callback fires, so updatePage is called directly below.
        viewPager.setCurrentItem(getIntent().getIntExtra("current_position", 0), false);
        updatePage();
        addClick(new int[]{R.id.back_icon, R.id.checkBox, R.id.tv_next}, view -> {
            switch (view.getId()) {
                case R.id.back_icon:
                    finishWith(RESULT_CANCELED);
                    break;
                case R.id.checkBox:
                    toggleCurrent();
                    break;
                case R.id.tv_next:
                    // Next is refused with a toast until minCount pictures are chosen, e.g. 0
                    // selected against the default minimum of 1.
                    if (selected.size() < minCount) {
                        ToastUtils.showShort(getString(R.string.least_num, minCount));
                        return;
                    }
                    finishWith(RESULT_OK);
                    break;
            }
        });
    }

    private String currentPath() {
        // Selection entries are compared with the Uri's path string; null when there are no pages,
        // which toggleCurrent and indexOf treat as nothing to match.
        return photos.isEmpty() ? null : photos.get(viewPager.getCurrentItem()).getPath();
    }

    private void toggleCurrent() {
        String path = currentPath();
        if (path == null) return;
        // A true result from remove means the picture was selected and is now cleared; otherwise
        // it is added unless maxCount is already reached.
        if (!selected.remove(path)) {
            if (selected.size() >= maxCount) {
                ToastUtils.showShort(getString(R.string.picker_max_tip, maxCount));
                return;
            }
            selected.add(path);
        }
        updatePage();
    }

    private void updatePage() {
        // The title is one-based, so item 2 of 10 shows 3/10. The check box number is the
        // picture's place in selection order, so after removing the second of three, the third
        // shows 2.
        tv_title.setText(photos.isEmpty() ? "" : (viewPager.getCurrentItem() + 1) + "/" + photos.size());
        int index = selected.indexOf(currentPath());
        checkBox.setText(index < 0 ? "" : String.valueOf(index + 1));
        checkBox.refresh(false);
    }

    private void finishWith(int resultCode) {
        setResult(resultCode, new Intent().putStringArrayListExtra("picture_selected", selected)
                .putExtra("select_original", original));
        finish();
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the back icon and returns the selection with
        // RESULT_CANCELED.
        finishWith(RESULT_CANCELED);
    }
}
