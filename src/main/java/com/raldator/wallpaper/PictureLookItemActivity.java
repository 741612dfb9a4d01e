/*
 * Shows a swipeable preview of images given as one comma-separated DATA string;
 * PictureLookActivity opens it for crop-type photos. initView splits the string into images,
 * builds a PreviewAdapter, fades the container in and then shows the title bar. After that, each
 * tap on a page toggles between a fullscreen state (status bar hidden, title bar slid up, no
 * padding) and a menu state (both shown, container padded). Only the back icon is wired, and it
 * simply finishes. initPosition follows the current page for the "n/total" title and for hiding
 * the placeholder when the initial page loads.
 */
package com.raldator.wallpaper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.SystemUtil;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.wallpaper.widget.picker.PicturePreviewPageView;
import com.raldator.wallpaper.widget.picker.PreviewViewPager;
import com.raldator.wallpaper.widget.picker.subsamplingview.ImageSource;
import com.raldator.wallpaper.widget.picker.subsamplingview.OnImageEventListener;
import com.blankj.utilcode.util.SizeUtils;
import com.gyf.immersionbar.ImmersionBar;

public class PictureLookItemActivity extends BaseActivity {
    @BindView(R.id.navigationView)
    RelativeLayout navigationView;
    @BindView(R.id.container)
    FrameLayout containerView;
    @BindView(R.id.viewpager)
    PreviewViewPager viewPager;
    @BindView(R.id.tv_title)
    TextView tv_title;

    private PreviewAdapter previewAdapter;

    public static final String KEY_CURRENT_POSITION = "current_position";
    public static final String DATA = "DATA";

    private int initPosition;
    /**
     * Filled from splitting the DATA extra on commas, so a single path must not contain a comma.
     * For example, two paths joined by one comma give two pages.
     */
    String[] images;
    private int toolbarHeight;

    private static final int STATE_SHOW_MENU = 1;
    private static final int STATE_FULLSCREEN = 0;
    private int currentState = STATE_SHOW_MENU;

    private static final long IMAGE_SHOW_UP_DURATION = 280;
    /**
     * Starts at 0, meaning the padded menu layout. It guards the padding changes as in
     * PictureLookActivity.
     */
    private int type;

    @Override
    protected int getLayout() {
        return R.layout.activity_picture_look_item;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The DATA extra must be present, because the string is split without a null check.
        images = getIntent().getStringExtra(DATA).split(",");
        fakeImage = SImagePicker.getPickerConfig().getImageLoader().createFakeImageView(this);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.title_height) + SystemUtil.statusBarHeight;
        containerView.addView(fakeImage);

        // Defaults to 0. PictureLookActivity does not send this extra, so the first image is
        // shown.
        initPosition = getIntent().getIntExtra(KEY_CURRENT_POSITION, 0);

        previewAdapter = new PreviewAdapter();
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(initPosition);

        Uri pictureUri = FileUtil.getMediaUriFromPath(this, FileUtil.getAbsolutePath(images[viewPager.getCurrentItem()]));
        startEnterAnimation(pictureUri);
        updateTitle();
        onClick();
    }

    public void onClick(){
        addClick(new int[]{R.id.back_icon}, view -> {
            if (isFastClick())return;
            switch (view.getId()) {
                case R.id.back_icon:
                    finish();
                    break;
            }
        });
    }


    private void updateTitle() {
        // The counter is always shown here, even for one image. For example, initPosition 1 with 4
        // images gives "2/4".
        tv_title.setText((initPosition + 1) + "/" + images.length);
    }

    private void toggleStateChange() {
        if (currentState == STATE_SHOW_MENU) {
            hideTitleBar();
            whiteToBlack();
            ImmersionBar.hideStatusBar(getWindow());
            currentState = STATE_FULLSCREEN;
        } else {
            showTitleBar();
            blackToWhite();
            ImmersionBar.showStatusBar(getWindow());
            currentState = STATE_SHOW_MENU;
        }
    }

    private void hideTitleBar() {
        navigationView.animate().translationY(-navigationView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showTitleBar() {
        navigationView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void startEnterAnimation(Uri uri) {
        // 隐藏菜单
        hideMenu();

        containerView.setAlpha(0f);

        containerView.animate().alpha(1f).setDuration(IMAGE_SHOW_UP_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            // At the end of the 280 ms fade, the state is forced to fullscreen so that
            // toggleStateChange then shows the title bar and status bar.
            @Override
            public void onAnimationEnd(Animator animation) {
                ImmersionBar.hideStatusBar(getWindow());
                currentState = STATE_FULLSCREEN;
                toggleStateChange();
            }
        }).start();
    }

    private void hideMenu() {
        // Unlike PictureLookActivity, the title bar is not moved here. Only the status bar is
        // hidden and the state set.
        ImmersionBar.hideStatusBar(getWindow());
        currentState = STATE_FULLSCREEN;
    }

    private void blackToWhite() {
        if (type == 1) {
            // The menu state pads the container by 10 dp on the sides and bottom and 98 dp on top.
            // The fullscreen state removes all padding.
            containerView.setPadding(SizeUtils.dp2px(10), SizeUtils.dp2px(98), SizeUtils.dp2px(10), SizeUtils.dp2px(10));
            type = 0;
        }
    }

    private void whiteToBlack() {
        if (type == 0) {
            type = 1;
            containerView.setPadding(0, 0, 0, 0);
        }
    }

    ImageView fakeImage;

    class PreviewAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PicturePreviewPageView photoView = new PicturePreviewPageView(container.getContext());
            photoView.setMaxScale(15f);
            photoView.setOnClickListener(photoTapListener);
            photoView.getOriginImageView().setOnImageEventListener(new OnImageEventListener() {
                @Override
                public void onImageLoaded(int width, int height) {
                    if (isFinishing()) {
                        return;
                    }
                    // Only the page matching initPosition hides the placeholder and enables
                    // scrolling. Once the placeholder is GONE, later loads do nothing here.
                    if (position == initPosition && fakeImage.getVisibility() == View.VISIBLE) {
                        fakeImage.setVisibility(View.GONE);
                        viewPager.setScrollEnabled(true);
                    }
                }
            });
            // Paths are resolved with getAbsoluteChildPath, whereas PictureLookActivity uses
            // getAbsolutePath for its photos.
            photoView.setOriginImage(ImageSource.uri(FileUtil.getAbsoluteChildPath(images[position])));
            photoView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setTag(position);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the title counter in step with the selected page.
            initPosition = position;
            updateTitle();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener photoTapListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Every tap toggles the menu state; there is no crop-type branch in this screen.
            toggleStateChange();
        }
    };
}
