/*
 * Shows a swipeable full-screen preview of a list of photos passed as JSON in the launching
 * intent, and lets the user share the current photo or register it with the media scanner.
 * initView parses the list into mData, builds a PreviewAdapter over it, fades the container in,
 * and then switches between a menu state (title bar, bottom bar and status bar shown, pager
 * padded) and a fullscreen state. A tap on a page either toggles that state or, for a crop-type
 * photo while the menu is shown, opens PictureLookItemActivity with that photo's urls string. Back
 * and complete leave at once only after a save; otherwise a confirmation layer is shown first.
 * mData, initPosition and currentState are shared by the adapter, the listeners and the title
 * logic.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.AnchorInfo;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.wallpaper.util.ShareUtil;
import com.raldator.wallpaper.util.SystemUtil;
import com.raldator.wallpaper.view.picker.SImagePicker;
import com.raldator.wallpaper.widget.picker.PicturePreviewPageView;
import com.raldator.wallpaper.widget.picker.PreviewViewPager;
import com.raldator.wallpaper.widget.picker.subsamplingview.ImageSource;
import com.raldator.wallpaper.widget.picker.subsamplingview.OnImageEventListener;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.io.File;
import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * Expects the DATA extra as a JSON array of PhotoRealmBean. MODIFY defaults to true and
 * KEY_CURRENT_POSITION defaults to 0.
 */
public class PictureLookActivity extends BaseActivity {
    @BindView(R.id.navigationView)
    RelativeLayout navigationView;
    @BindView(R.id.back_icon)
    ImageView back_icon;
    @BindView(R.id.tv_complete)
    TextView tv_complete;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.container)
    FrameLayout containerView;
    @BindView(R.id.viewpager)
    PreviewViewPager viewPager;
    @BindView(R.id.ll_bottom)
    LinearLayout ll_bottom;
    @BindView(R.id.tv_save)
    TextView tv_save;

    private PreviewAdapter previewAdapter;

    public static final String KEY_CURRENT_POSITION = "current_position";
    public static final String DATA = "DATA";
    public static final String MODIFY = "MODIFY";
    public static final String KEY_ANCHOR_INFO = "anchor_info";

    /**
     * Starts as the intent's position and is overwritten on every page selection, so it follows
     * the current page for the title and for the placeholder check in the adapter.
     */
    private int initPosition;
    private List<PhotoRealmBean> mData;
    /**
     * Includes the status bar height so that hideMenu can push the title bar fully off screen
     * before layout has measured it.
     */
    private int toolbarHeight;
    private int bottomLayoutHeight;

    private static final int STATE_SHOW_MENU = 1;
    private static final int STATE_FULLSCREEN = 0;
    /**
     * Holds STATE_SHOW_MENU or STATE_FULLSCREEN. toggleStateChange flips it, and hideMenu forces
     * it to fullscreen.
     */
    private int currentState = STATE_SHOW_MENU;

    private static final long IMAGE_SHOW_UP_DURATION = 280;
    /**
     * 0 means the pager has its padded insets and 1 means it has no padding. It guards
     * blackToWhite and whiteToBlack so padding changes only on a real transition.
     */
    private int type = 0;
    /**
     * False means view-only mode. Only in that mode is a free use counted on open and the file
     * scanned on save.
     */
    private boolean isModify;
    /**
     * Set only inside save's view-only branch, so in modify mode it stays false and every exit
     * goes through setWarn.
     */
    private boolean isSave = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_picture_look;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Gson gson = new Gson();
        // The list must be non-empty, because the current item is read right after the adapter is
        // set.
        mData = gson.fromJson(getIntent().getStringExtra(DATA), new TypeToken<List<PhotoRealmBean>>() {
        }.getType());

        isModify = getIntent().getBooleanExtra(MODIFY, true);

        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.title_height) + SystemUtil.statusBarHeight;
        // The bottom bar is hidden by its title_height alone, without the status bar part added to
        // toolbarHeight.
        bottomLayoutHeight = getResources().getDimensionPixelSize(R.dimen.title_height);
        // A placeholder view from the picker's image loader sits in the container until the first
        // page's image loads; onImageLoaded then hides it.
        fakeImage = SImagePicker.getPickerConfig().getImageLoader().createFakeImageView(this);
        containerView.addView(fakeImage);

        initPosition = getIntent().getIntExtra(KEY_CURRENT_POSITION, 0);

        previewAdapter = new PreviewAdapter();
        viewPager.setAdapter(previewAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The current item is set before getCurrentItem is read below. For example, position 2
        // makes pictureUri come from mData.get(2).
        viewPager.setCurrentItem(initPosition);

        Uri pictureUri = FileUtil.getMediaUriFromPath(this, FileUtil.getAbsolutePath(mData.get(viewPager.getCurrentItem()).realmGet$url()));
        startEnterAnimation(pictureUri);
        updateTitle();
        if (!isModify) {
            // Every opening of the screen in view-only mode calls freeCountAdd on the app
            // singleton.
            app.getInstance().freeCountAdd();
        }

        onClick();
    }

    public void onClick() {
        // One listener serves six ids, and each pair shares an action: back and complete, share,
        // and save.
        addClick(new int[]{R.id.back_icon, R.id.tv_share, R.id.tv_complete, R.id.tv_save, R.id.rtl_share, R.id.rtl_save}, view -> {
            // Taps rejected by isFastClick are dropped before any action runs.
            if (isFastClick()) return;
            switch (view.getId()) {
                case R.id.back_icon:
                case R.id.tv_complete:
                    if (isSave) {
                        finish();
                    } else {
                        setWarn();
                    }
                    break;
                case R.id.rtl_share:
                case R.id.tv_share:
                    tecentAnalyze("202");
                    ShareUtil.shareMultiplePicture(PictureLookActivity.this, mData.get(viewPager.getCurrentItem()));
                    break;
                case R.id.rtl_save:
                case R.id.tv_save:
                    // Without both storage permissions, a dialog is shown first. Confirming
                    // requests them with code 20, and onRequestPermissionsResult calls save if the
                    // first one is granted. The break skips the analytics call and save for now.
                    if (!checkPermission()) {
                        DialogUtil.setPermission(this, 2, new OnClickCallBack() {
                            @Override
                            public void OnConfirm() {
                                ActivityCompat.requestPermissions(PictureLookActivity.this, permissions, 20);

                            }

                            @Override
                            public void OnRejection() {

                            }
                        });
                        break;
                    }
                    tecentAnalyze("203");
                    save();
                    break;
            }
        });
    }

    /**
     * checkPermission and the runtime request both use this array. The write permission comes
     * first, so it is the entry that onRequestPermissionsResult checks.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, for example after a cancelled request, shows the permission toast.
        // Otherwise only grantResults[0] decides whether save runs.
        if (grantResults.length == 0 || grantResults == null) {
            ToastUtils.showShort("保存需要存储权限！");
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        } else {
            ToastUtils.showShort("保存需要存储权限！");
        }
    }

    /**
     * 必要权限是否开启
     */
    private boolean checkPermission() {
        // Returns false at the first permission that is not granted, and true only when all of
        // them are granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void setWarn() {
        // The back key cannot dismiss this layer. The cancel button only closes it, and the
        // confirm button closes it and finishes the activity.
        AnyLayer.with(this)
                .contentView(R.layout.dialog_cancel)
                .backgroundBlurPercent(0.05f)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(this, R.color.color_000000_60))
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(AnyLayer anyLayer) {
                        TextView tv_dialog_tips = anyLayer.getView(R.id.tv_dialog_tips);
                        tv_dialog_tips.setText("您还未保存制作的图片");
                    }
                })
                .onClick(R.id.btn_dialog_cancel_cancel, (anyLayer, v) -> {
//                    取消
                    anyLayer.dismiss();
                })
                .onClick(R.id.btn_dialog_cancel_sure, (anyLayer, v) -> {
//                    清除
                    anyLayer.dismiss();
                    finish();
                })
                .show();
    }

    private void save() {
        // With a null or empty list there is no current photo, so nothing happens.
        if (mData == null || mData.size() == 0) return;
        // The shown image is scanned into the gallery, and only in view-only mode; in modify
        // mode with nothing saved, no toast is shown.
        if (!isSave && !isModify) {
            isSave = true;
            refreshMedia(FileUtil.getAbsolutePath(mData.get(viewPager.getCurrentItem()).realmGet$url()));
            ToastUtils.showLong(getString(R.string.toast_save));
        } else if(isSave){
            ToastUtils.showLong(getString(R.string.toast_save_already));
        }
    }

    /* 刷新多媒体 */
    private synchronized void refreshMedia(String savePath) {

        // On API 19 and later, the path is scanned first, and the completion callback rebroadcasts
        // the resulting Uri as a scan request. Older versions broadcast ACTION_MEDIA_MOUNTED for
        // the file instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //4.4及以上版本适用的方式,可以根据返回的路径读取到该文件
            MediaScannerConnection.scanFile(this, new String[]{savePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(uri);
                    sendBroadcast(mediaScanIntent);
                }
            });
        } else {
            //4.4以下版本适用的方式
            File file = new File(savePath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 返回按钮
     */
    @Override
    public void onBackPressed() {
        // Follows the same rule as the back icon and complete button, so the hardware back key
        // cannot skip the unsaved warning.
        if (isSave) {
            finish();
        } else {
            setWarn();
        }
    }

    /**
     * In view-only mode a single photo gets no counter and the title keeps its layout text. In
     * modify mode the counter is always set. For example, initPosition 0 with 3 photos gives
     * "1/3".
     */
    private void updateTitle() {
        if (!isModify) {
            if (mData.size() > 1) {
                tv_title.setText((initPosition + 1) + "/" + mData.size());
            }
        } else {
            tv_title.setText((initPosition + 1) + "/" + mData.size());
        }
    }

    private void startEnterAnimation(Uri uri) {
        // 隐藏菜单
        hideMenu();
        // The fade runs only when there is no anchor-info extra or no media Uri. Otherwise the
        // bars stay hidden by hideMenu and nothing here brings them back.
        if(getIntent().getParcelableExtra(KEY_ANCHOR_INFO) == null || uri == null) {
            containerView.setAlpha(0f);

            // The container fades from 0 to 1 over 280 ms. At the end, toggleStateChange sees the
            // fullscreen state set by hideMenu and so shows the menu.
            containerView.animate().alpha(1f).setDuration(IMAGE_SHOW_UP_DURATION).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    toggleStateChange();
                }
            }).start();
        }
    }

    private void toggleStateChange() {
        // Going fullscreen slides both bars away, removes the pager padding and hides the status
        // bar. The other branch reverses each step.
        if (currentState == STATE_SHOW_MENU) {
            hideTitleBar();
            hideBottom();
            whiteToBlack();
            ImmersionBar.hideStatusBar(getWindow());
            currentState = STATE_FULLSCREEN;
        } else {
            showTitleBar();
            showBottom();
            blackToWhite();
            ImmersionBar.showStatusBar(getWindow());
            currentState = STATE_SHOW_MENU;
        }
    }

    public void hideBottom() {
        // ViewPropertyAnimator starts on its own, so no start() call is needed. The bar moves down
        // by its own height, off the bottom edge.
        ll_bottom.animate().translationY(bottomLayoutHeight).setInterpolator(new AccelerateInterpolator(2));
    }

    public void showBottom() {
        ll_bottom.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void hideTitleBar() {
        // Uses the view's height at call time. hideMenu instead uses toolbarHeight, which does not
        // depend on layout having run.
        navigationView.animate().translationY(-navigationView.getHeight()).setInterpolator(new AccelerateInterpolator(2));
    }

    private void showTitleBar() {
        navigationView.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2));
    }

    private void hideMenu() {
        // Set directly, without animation, so the screen opens with both bars already off screen.
        navigationView.setTranslationY(-toolbarHeight);
        ll_bottom.setTranslationY(bottomLayoutHeight);
        ImmersionBar.hideStatusBar(getWindow());
        currentState = STATE_FULLSCREEN;
    }

    private void blackToWhite() {
        if (type == 1) {
            // Restores the menu-state insets of 88 dp at the top and 68 dp at the bottom.
            viewPager.setPadding(0, SizeUtils.dp2px(88), 0, SizeUtils.dp2px(68));
            type = 0;
        }
    }

    private void whiteToBlack() {
        if (type == 0) {
            viewPager.setPadding(0, 0, 0, 0);
            type = 1;
        }
    }

    /**
     * Created and added in initView, and hidden by the adapter once the initial page has loaded.
     */
    ImageView fakeImage;

    class PreviewAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // reusing existing ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PicturePreviewPageView photoView = new PicturePreviewPageView(container.getContext());
            // Each page is a new zoomable view that allows up to 15x zoom, and a tap on it goes to
            // photoTapListener.
            photoView.setMaxScale(15f);
            photoView.setOnClickListener(photoTapListener);
            photoView.getOriginImageView().setOnImageEventListener(new OnImageEventListener() {
                @Override
                public void onImageLoaded(int width, int height) {
                    // Skips view updates once the activity has started finishing.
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
            photoView.setOriginImage(ImageSource.uri(FileUtil.getAbsolutePath(mData.get(position).realmGet$url())));
            photoView.setBackgroundColor(Color.TRANSPARENT);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setTag(position);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager discards that position.
            container.removeView((View) object);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps initPosition equal to the shown page, so the title counter follows swipes.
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
            // A crop-type photo tapped while the menu is shown opens PictureLookItemActivity with
            // its urls string under DATA, and that activity splits the string on commas. Any other
            // tap toggles the menu state.
            if (mData.get(viewPager.getCurrentItem()).realmGet$createType() == RealmPhotoUtil.CROP_TYPE && currentState == STATE_SHOW_MENU) {
                startActivity(new Intent(PictureLookActivity.this, PictureLookItemActivity.class).putExtra(PictureLookActivity.DATA, mData.get(viewPager.getCurrentItem()).realmGet$urls()));
            } else {
                toggleStateChange();
            }
        }
    };
}
