/*
 * Builds one tall picture from several chosen images stacked in a list. Image paths arrive in the
 * launching intent, and each is sized for display and shown in a RecyclerView. The adapter takes a
 * ratio from the range seek bar and a sort flag. In sort mode the list can be reversed or
 * reordered by dragging, which changes the order used for stitching. Saving checks storage
 * permission, stitches on a shared thread pool, writes the file, records it in the Realm photo
 * store and opens PictureLookActivity, while a timer started by each save tap may show a
 * reward-video ad.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.raldator.wallpaper.adapter.LineSplicingAdapter;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.LineSplicingBean;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.callback.ItemDragCallback;
import com.raldator.wallpaper.callback.StartDragListener;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.LineScreenshotCutUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.wallpaper.util.RewardCallBack;
import com.raldator.wallpaper.widget.range.OnRangeChangedListener;
import com.raldator.wallpaper.widget.range.RangeSeekBar;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * Implements StartDragListener so that list rows can pass a touched view holder to the
 * ItemTouchHelper built in disposeFiles.
 */
public class LineSplicingActivity extends BaseActivity implements StartDragListener {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.seekBar)
    RangeSeekBar seekBar;
    @BindView(R.id.ll_sort)
    LinearLayout ll_sort;
    @BindView(R.id.rl_height)
    RelativeLayout rl_height;
    @BindView(R.id.tv_save)
    TextView tv_save;
    private ItemTouchHelper itemTouchHelper;
    /**
     * This same list instance is handed to the adapter, so reversing or dragging rows also sets
     * the order passed to the stitcher.
     */
    private List<LineSplicingBean> datas;
    private ArrayList<String> selected;
    /**
     * Holds the stitched result from a successful stitch until onDestroy recycles it. While it is
     * set, further saves are refused.
     */
    private Bitmap bitmap;
    /**
     * Marked volatile because the UI thread sets it and the worker thread clears it in its finally
     * block.
     */
    private volatile boolean saving;
    /**
     * The seek bar value as a fraction, e.g. 14 gives 0.14, and it is passed to both the adapter
     * and getScreenSpot.
     */
    private float mRatio;
    /**
     * The whole seek bar value, kept between MIN_NUMBER and MAX_NUMBER by the listener and by the
     * plus and minus buttons.
     */
    private int mProgress;
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,};
    private final int REQUEST_BUY_SINGLE = 3;
    private LineSplicingAdapter adapter;
    public static final int MIN_NUMBER = 5;
    public static final int MAX_NUMBER = 100;
    /**
     * Started by each save tap. After 4000 ms it calls showAD unless the activity is finishing.
     */
    private CountDownTimer countDownTimer2;

    @Override
    protected int getLayout() {
        return R.layout.activity_line_splicing;
    }

    @Override
    protected void initView(Bundle bundle) {
        tecentAnalyze("004_.2.0.0_ad4");
        seekBar.setIndicatorTextDecimalFormat("0");
        seekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only the left value of the range is used. A value under 5 is pushed back up to
                // 5, and mProgress and mRatio stay unchanged in that call.
                int progress = (int) min;
                if (progress < MIN_NUMBER) {
                    seekBar.setProgress(MIN_NUMBER);
                } else {
                    mProgress = progress;
                    // For example, progress 30 gives ratio 0.30, and every row is rebound with it.
                    mRatio = progress / 100.0f;
                    adapter.setRatio(mRatio);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
        // Paths chosen on the previous screen, which disposeFiles turns into rows.
        selected = getIntent().getStringArrayListExtra("EXTRA_RESULT_SELECTION");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is still null here; disposeFiles creates it and sets it again.
        recyclerView.setAdapter(adapter);
        disposeFiles();
        // This must run after disposeFiles, because the listener calls into the adapter; 14 is the
        // starting ratio.
        seekBar.setProgress(14);
        onClick();
        if (countDownTimer2 == null){
            countDownTimer2 = new CountDownTimer(4000L,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (isFinishing())return;
                    showAD(()->{});
                }
            };
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onClick() {
        // One handler serves all six buttons, and isFastClick drops rapid repeat taps.
        addClick(new int[]{R.id.back_icon, R.id.tv_save, R.id.img_del, R.id.img_add, R.id.img_line_sort,R.id.ll_sort}, view -> {
            if (isFastClick()) return;
            switch (view.getId()) {
                case R.id.img_add:
                    // Steps up by one but never past 100. mProgress alone does not change the
                    // ratio; that happens in the seek bar listener.
                    if (mProgress < MAX_NUMBER) {
                        mProgress = mProgress + 1;
                    }
                    seekBar.setProgress(mProgress);
                    break;
                case R.id.img_del:
                    // Stops at MIN_NUMBER, so a tap at 5 leaves the value at 5.
                    if (mProgress > MIN_NUMBER) {
                        mProgress = mProgress - 1;
                    }
                    seekBar.setProgress(mProgress);
                    break;
                case R.id.ll_sort:
                    // Reverses the shared list in place, so the stitch order is reversed too.
                    Collections.reverse(datas);
                    adapter.notifyDataSetChanged();
                    break;
                case R.id.tv_save:
                    // The button text marks the mode. While it reads the save string, height mode
                    // is shown and a tap stitches; in sort mode it reads the complete string and a
                    // tap returns to height mode.
                    if (getResources().getString(R.string.save).equals(tv_save.getText().toString())) {
                        disposePic();
                    } else {
                        openHeight();
                    }
                    break;
                case R.id.img_line_sort:
                    openOrder();
                    break;
                case R.id.back_icon:
                    // Back leaves sort mode first, and only in height mode does it close the
                    // screen; onBackPressed follows the same rule.
                    if (!getResources().getString(R.string.save).equals(tv_save.getText().toString())) {
                        openHeight();
                    }else finish();
                    break;
            }
        });
    }

    /**
     * 读写权限
     */
    private boolean checkPermission() {
        // Returns false at the first permission not granted, so both read and write access are
        // needed.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查权限并生成拼接图片
     */
    private void disposePic() {
        // The timer starts before the permission check, so the ad timer runs even when no stitch
        // follows.
        if (countDownTimer2 != null){
            countDownTimer2.start();
        }
        if (!checkPermission()) {
            // After the user confirms, access is requested with code 100.
            // onRequestPermissionsResult starts nothing, so stitching waits for another tap on
            // save.
            DialogUtil.setPermission(this, 5, new OnClickCallBack() {
                @Override
                public void OnConfirm() {
                    ActivityCompat.requestPermissions(LineSplicingActivity.this, permissions, 100);
                }

                @Override
                public void OnRejection() {

                }
            });
            return;
        }
        // While a stitch runs, or after one has been saved, later taps do nothing, so each
        // activity instance only generates once.
        if (saving || bitmap != null) return;
        saving = true;
        ToastUtils.showShort(getString(R.string.save_tip));
        // The static pool is shared by every instance. With 5 threads busy and 50 tasks queued,
        // execute throws RejectedExecutionException.
        threadPoolExecutor.execute(runnable);
    }

    /**
     * 处理选中的图片，计算每张图片的显示宽高
     */
    private void disposeFiles() {
        // Creates the list, adapter and drag helper together, so the adapter and the drag callback
        // work on the same list.
        datas = new ArrayList<>();
        for (String path : selected) {
            LineSplicingBean lineSplicingBean = new LineSplicingBean();
            lineSplicingBean.path = path;
            getWidthAndHeight(lineSplicingBean);
            datas.add(lineSplicingBean);
        }
        adapter = new LineSplicingAdapter(this, datas);
        adapter.setDraglistener(this);
        ItemDragCallback callback = new ItemDragCallback(this, adapter);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 拿到图片的宽和高
     */
    private LineSplicingBean
    getWidthAndHeight(LineSplicingBean lineSplicingBean) {
        // A null or empty path leaves width and height unset.
        if (TextUtils.isEmpty(lineSplicingBean.path)) return lineSplicingBean;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(lineSplicingBean.path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;
        // Each row gets the screen width minus 32 dp and a height that keeps the image's aspect.
        // For example, on a 1080 px screen at density 3 the width is 1080 − 96 = 984, and a 1000 ×
        // 2000 image gets a height of 1968.
        lineSplicingBean.width = ScreenUtils.getScreenWidth() - SizeUtils.dp2px(32);
        lineSplicingBean.height = (int) (lineSplicingBean.width * ((float) outHeight / outWidth));
        return lineSplicingBean;
    }

    /**
     * Enters sort mode by showing the reorder bar, hiding the height bar, relabelling the button
     * and switching the adapter into sorting rows.
     */
    private void openOrder() {
        ll_sort.setVisibility(View.VISIBLE);
        rl_height.setVisibility(View.GONE);
        tv_save.setText(getResources().getString(R.string.complete));
        adapter.setSort(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns to height mode, the reverse of openOrder. The button text it sets is what onClick
     * and onBackPressed compare against.
     */
    private void openHeight() {
        rl_height.setVisibility(View.VISIBLE);
        ll_sort.setVisibility(View.GONE);
        tv_save.setText(getResources().getString(R.string.save));
        adapter.setSort(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void startDragItem(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * 跳转到新的界面
     */
    private void jump(Bitmap result) {
        // Runs on the worker thread while it holds the activity's lock.
        File file = FileUtil.saveFile(result);
        if (file == null) {
            // Nothing was saved, so the next tap may stitch again.
            bitmap = null;
            result.recycle();
            ToastUtils.showShort(getString(R.string.toast_save_fail));
            return;
        }
        // The file name, not the full path, is what the Realm record and the next screen receive.
        RealmPhotoUtil.getInstance().insertRealmDatabase(file.getName(), RealmPhotoUtil.WORD_TYPE);
        // Asks the utility to finish the activities other than MainActivity, then opens the viewer
        // with MODIFY false and a one-item JSON list holding the file name.
        ActivityUtils.finishOtherActivities(MainActivity.class, true);
        List<PhotoRealmBean> photoList = new ArrayList<>();
        PhotoRealmBean photoRealmBean = new PhotoRealmBean();
        photoRealmBean.realmSet$url(file.getName());
        photoList.add(photoRealmBean);
        startActivity(new Intent(this, PictureLookActivity.class).putExtra("MODIFY", false).putExtra("DATA", new Gson().toJson(photoList)));
    }

    /**
     * True for a VIP user or when the app reports free use.
     */
    public boolean isCanCrop() {
        if (app.getVip()) {
            return true;
        }
        if (app.getInstance().isFree()) {
            return true;
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length <= 0 && grantResults.length <= 0) return;
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // onDestroy frees the pictures under the same lock, so none is recycled while the
                // worker stitches or saves it.
                synchronized (LineSplicingActivity.this) {
                    bitmap = LineScreenshotCutUtil.getInstance().getScreenSpot(datas, mRatio);
                    jump(bitmap);
                }
            } catch (OutOfMemoryError ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LineScreenshotCutUtil.getInstance().clean();
                        System.gc();
                        ToastUtils.showShort(getString(R.string.toast_image_max_tip));
                    }
                });
            } finally {
                // Runs on every exit, success or failure, so saving is never left set. A saved
                // bitmap still blocks another save.
                saving = false;
            }
        }
    };


    /**
     * Keeps 3 core threads and grows to 5 only when the queue of 50 is full. Threads above the
     * core count end after 1 second idle.
     */
    static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(3, 5, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(50));

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running worker holds the lock until its save is done.
        synchronized (this) {
            if (bitmap != null) {
                bitmap.recycle();
            }
            LineScreenshotCutUtil.getInstance().clean();
        }
        // Cancelling keeps onFinish from showing an ad after the screen is gone.
        if (countDownTimer2 != null){
            countDownTimer2.cancel();
        }
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Uses the same mode test as the back icon.
        if (!getResources().getString(R.string.save).equals(tv_save.getText().toString())) {
            openHeight();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Formats today as a day stamp to compare with the one stored under show_ad_record_line.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private AnyLayer adTipsAnyLayer;
    private ImageView iv_rote;

    /**
     * Calls the callback at once for VIP users or when the stored day equals today. Otherwise it
     * hides the keyboard, shows the tip dialog, and one second later closes it and plays the
     * reward video, calling the callback only after the reward.
     */
    private void showAD(RewardCallBack rewardCallBack) {
        if (app.getVip()) {
            rewardCallBack.onRewardSuccessShow();
            return;
        }
        String time = PreferenceUtil.getString("show_ad_record_line", "");
        String currentTime = sdf.format(new Date());
        if (time.equals(currentTime)) {
            rewardCallBack.onRewardSuccessShow();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        showAdTipsDialog("视频后开始使用台词拼接功能！");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adTipsAnyLayer != null && adTipsAnyLayer.isShow()) {
                    adTipsAnyLayer.dismiss();
                }
                DialogUtil.showRewardVideoAd(LineSplicingActivity.this, 2, () -> {
                    tecentAnalyze("006_.2.0.0_ad6");
                    rewardCallBack.onRewardSuccessShow();
                });
            }
        }, 1000);
    }

    private void showAdTipsDialog(String msg) {
        // The dialog cannot be closed by an outside touch or by back; the delayed runnable in
        // showAD closes it.
        AnyLayer.with(this).contentView(R.layout.dialog_ad_tips).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
            @Override
            public void onDismissing(AnyLayer anyLayer) {
            }

            @Override
            public void onDismissed(AnyLayer anyLayer) {
                if (iv_rote != null) iv_rote.clearAnimation();
            }
        }).bindData(new LayerManager.IDataBinder() {
            @Override
            public void bind(AnyLayer anyLayer) {
                // Kept so that showAD can dismiss the layer and the dismiss listener can stop the
                // spinning icon.
                adTipsAnyLayer = anyLayer;
                iv_rote = anyLayer.getView(R.id.iv_rote);
                ((TextView) anyLayer.getView(R.id.tv_message)).setText(msg);
                Animation animation = AnimationUtils.loadAnimation(LineSplicingActivity.this, R.anim.anim_rotate);
                // setFillAfter keeps the icon at its last rotated frame.
                animation.setFillAfter(true);
                iv_rote.startAnimation(animation);
            }
        }).show();
    }

    private AnyLayer payBuyDialog;
}
