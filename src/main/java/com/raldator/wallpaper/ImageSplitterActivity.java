/*
 * Lets the user position an image in a crop window and pick a grid, border thickness and border
 * colour from three tab fragments whose choices arrive as broadcasts. On save, the image is
 * cropped, split into pieces, and each piece is redrawn with its border. The bordered pieces are
 * then recombined into one image and saved. After that, each piece is saved in turn through
 * alternating saveFile and writeData calls on a background thread. When the last piece is written,
 * a Realm record is inserted and PictureSaveCropActivity opens. The persisted "isProcess"
 * preference serves as a busy flag: it is set on tap and cleared when the work ends or fails.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.raldator.wallpaper.adapter.SplitterPagerAdapter;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.ImagePieceBean;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.fragment.BorderColorFragment;
import com.raldator.wallpaper.fragment.BorderThicknessFragment;
import com.raldator.wallpaper.fragment.GridStyleFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.ImageSplitterUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.wallpaper.util.RewardCallBack;
import com.raldator.wallpaper.widget.CropFrameView;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.yalantis.ucrop.callback.BitmapCropCallback;
import com.yalantis.ucrop.view.GestureCropImageView;
import com.yalantis.ucrop.view.OverlayView;
import com.yalantis.ucrop.view.TransformImageView;
import com.yalantis.ucrop.view.UCropView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class ImageSplitterActivity extends BaseActivity {
    private AnyLayer adTipsAnyLayer;
    private CountDownTimer countDownTimer2;
    private ImageView iv_rote;
    /**
     * FILEPATH names the intent extra with the source image path; GRID_STYLE, BORDER_THICKNESS and
     * BORDER_COLOR are broadcast actions, and the remaining keys name extras read from those
     * broadcasts in handleReceiver.
     */
    public static final String FILEPATH = "FILE_PATH";
    public static final String GRID_STYLE = "graphic_screenshot_cut_grid_style";
    public static final String NUM_X = "NUM_X";
    public static final String NUM_Y = "NUM_Y";
    public static final String IS_ROUND = "IS_ROUND";
    public static final String ASPECT_RATIO = "ASPECT_RATIO";
    public static final String BORDER_THICKNESS = "graphic_screenshot_cut_border_thickness";
    public static final String BORDER_RATIO = "BORDER_RATIO";
    public static final String BORDER_COLOR = "graphic_screenshot_cut_border_color";
    public static final String BORDER_C = "BORDER_C";
    public final static int DEFAULT_COMPRESS_QUALITY = 90;
    public final static Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    @BindView(R.id.ucrop)
    UCropView mUCropView;

    @BindView(R.id.view_crop_frame)
    CropFrameView cropFrameView;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private String filePath;
    private List<Fragment> fragments = new ArrayList<>();
    private GridStyleFragment gridStyleFragment = new GridStyleFragment();
    /**
     * borderRatio 0 means no border; borderColor holds a colour value drawn by cropFrameView and
     * newBitmap.
     */
    private int num_x, num_y, borderRatio, borderColor;
    private boolean isRound;
    private AnyLayer payBuyDialog;
    private final int REQUEST_BUY_SINGLE = 3;
    private BorderThicknessFragment borderThicknessFragment = new BorderThicknessFragment();
    private BorderColorFragment borderColorFragment = new BorderColorFragment();
    private int[] titles = new int[]{R.string.grid_style, R.string.border_thickness, R.string.border_color};
    /**
     * Pieces of the last cut; while non-null and non-empty, disposePic refuses to cut again.
     */
    private List<ImagePieceBean> mDatas;
    /**
     * Name of the combined image file, stored as the record's url in writeData.
     */
    private String imageFile = "";
    /**
     * Names of pieces saved so far; its size is also the index of the next piece to save.
     */
    private List<String> listPath;
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Destination of the crop output set in setImageData; deleted in onDestroy.
     */
    private File outFile;
    private OverlayView mOverlayView;
    private float aspectRatio = 1.0f;
    /**
     * Shared name prefix for the combined image and all of its pieces.
     */
    private String uuid;
    private Bitmap cropped;

    private GestureCropImageView mGestureCropImageView;

    private Bitmap.CompressFormat mCompressFormat = DEFAULT_COMPRESS_FORMAT;
    private int mCompressQuality = DEFAULT_COMPRESS_QUALITY;

    @Override
    protected int getLayout() {
        return R.layout.activity_image_splitter;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The flag persists in preferences, so it is reset here to keep a value left over from an
        // earlier run from blocking saves.
        PreferenceUtil.put("isProcess", false);
        tecentAnalyze("007_.2.0.0_ad7");
        setBarForWhite();
        setupViews();
        setImageData();
        onClick();
        if (countDownTimer2 == null) {
            countDownTimer2 = new CountDownTimer(4000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // Skips the ad once the activity is closing.
                    if (isFinishing()) return;
                    showAD(() -> {
                    });
                }
            };
        }
    }

    protected void onResume() {
        super.onResume();
    }

    public void onClick() {
        addClick(new int[]{R.id.back_icon, R.id.tv_save}, view -> {
            if (isFastClick()) return;
            switch (view.getId()) {
                case R.id.back_icon:
                    finish();

                    break;

                case R.id.tv_save:
                    // Ignores the tap while a previous cut is still being processed, on top of the
                    // isFastClick guard.
                    if (PreferenceUtil.getBoolean("isProcess", false)) return;
                    if (countDownTimer2 != null) {
                        countDownTimer2.cancel();
                    }

                    // Set before disposePic so further taps are ignored during cropping and
                    // saving.
                    PreferenceUtil.put("isProcess", true);

                    disposePic();
                    break;
            }
        });
    }

    /**
     * Returns false as soon as either storage permission is missing; true only if both are
     * granted.
     */
    private boolean checkPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void disposePic() {
        if (!checkPermission()) {
            // On confirm, both permissions are requested with code 100, which
            // onRequestPermissionsResult does not act on, so the user taps save again after
            // granting.
            DialogUtil.setPermission(this, 4, new OnClickCallBack() {
                @Override
                public void OnConfirm() {
                    ActivityCompat.requestPermissions(ImageSplitterActivity.this, permissions, 100);
                }

                @Override
                public void OnRejection() {

                }
            });
            // No work has started, so the busy flag is cleared at once.
            PreferenceUtil.put("isProcess", false);
            return;
        }
        ToastUtils.showLong(getString(R.string.save_tip));
        // After a finished cut mDatas stays filled, so later taps only show the toast; the
        // save-failure path in saveFile nulls it to allow a new cut.
        if (mDatas != null && mDatas.size() > 0) {
            PreferenceUtil.put("isProcess", false);
            return;
        }
        mGestureCropImageView.cropAndSaveImage(mCompressFormat, mCompressQuality, new BitmapCropCallback() {
            @Override
            public void onBitmapCropped(@NonNull Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight) {
                try {
                    // Reads the cropped result back from the file uCrop wrote.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(ImageSplitterActivity.this.getContentResolver(), resultUri);
                    // Columns are passed before rows: num_y then num_x (CropFrameView draws num_x rows).
                    mDatas = ImageSplitterUtil.getInstance().split(bitmap, num_y, num_x, isRound);

                    if (mDatas != null && mDatas.size() != 0) {
                        for (ImagePieceBean imagePieceBean : mDatas) {
                            // Replaces each piece with a copy drawn with the current border ratio,
                            // roundness and colour, passing the full crop width.
                            imagePieceBean.bitmap = ImageSplitterUtil.getInstance().newBitmap(imagePieceBean.bitmap, bitmap.getWidth(), borderRatio, isRound, borderColor);
                        }
                    }
                    // Recombines the bordered pieces into one bitmap, given the crop's width and
                    // height and the grid counts.
                    cropped = ImageSplitterUtil.getInstance().getBigBitmap(mDatas, bitmap.getWidth(), bitmap.getHeight(), num_x, num_y);
                    saveFile(cropped, false);
                    // Decrements a stored counter that defaults to 2, so the first cut stores 1.
                    PreferenceUtil.put("times_cut_two", PreferenceUtil.getInt("times_cut_two", 2) - 1);

                } catch (IOException e) {

                    PreferenceUtil.put("isProcess", false);

                    e.printStackTrace();
                }
            }

            @Override
            public void onCropFailure(@NonNull Throwable t) {
                ToastUtils.showShort(getString(R.string.toast_get_image_failure));

                PreferenceUtil.put("isProcess", false);

            }
        });
    }

    /**
     * True if either app.getVip() or app.getInstance().isFree() holds.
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

    private void setupViews() {
        initiateRootViews();

        fragments.add(gridStyleFragment);
        fragments.add(borderThicknessFragment);
        fragments.add(borderColorFragment);

        // A limit of 3 keeps all three fragments alive, so their selections survive tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new SplitterPagerAdapter(getSupportFragmentManager(), fragments));

        tabLayout.setupWithViewPager(viewPager);

        // setupWithViewPager creates one tab per page, so titles must be in the same order as
        // fragments.
        for (int i = 0; i < titles.length; i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }
        // Defaults are a 3 by 3 round grid with no border and a white colour; the frame is drawn
        // with these before any fragment broadcasts.
        num_x = 3;
        num_y = 3;
        isRound = true;
        borderRatio = 0;
        borderColor = Color.WHITE;

        imageSplitter(num_x, num_y, isRound);
        // Subscribes to the three actions that handleReceiver handles.
        registerReceiver(new String[]{GRID_STYLE, BORDER_THICKNESS, BORDER_COLOR});
    }


    /**
     * With no extras nothing is loaded and the activity stays open; a null source Uri closes it.
     */
    private void setImageData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            filePath = bundle.getString(FILEPATH);
            Uri fileUri = FileUtil.getMediaUriFromPath(this, filePath);
            File appDir = new File(Environment.getExternalStorageDirectory(), "滚动截屏");
            if (!appDir.exists()) {
                // mkdir creates only this one directory; saveFile relies on it existing before it
                // creates the Crop subfolder.
                appDir.mkdir();
            }
            // A random name keeps the crop output from clashing with earlier runs; the file is
            // removed in onDestroy.
            String imagePath = UUID.randomUUID().toString() + "_0.jpeg";
            outFile = new File(appDir, imagePath);
            Uri toFileUri = Uri.fromFile(outFile);
            if (fileUri != null && toFileUri != null) {
                try {
                    mGestureCropImageView.setImageUri(fileUri, toFileUri);
                } catch (Exception e) {

                    Log.e("zhenXiang", "setImageData: " + e.toString());

                    finish();
                }

            } else {
                finish();
            }
        }
    }

    /**
     * uCrop's own frame and grid are hidden because cropFrameView draws the grid on top. Rotation
     * is disabled and the aspect ratio starts at 1.0.
     */
    private void initiateRootViews() {
        mGestureCropImageView = mUCropView.getCropImageView();
        mOverlayView = mUCropView.getOverlayView();
        mOverlayView.setShowCropFrame(false);
        mOverlayView.setShowCropGrid(false);
        mGestureCropImageView.setTransformImageListener(mImageListener);
        mGestureCropImageView.setRotateEnabled(false);
        mGestureCropImageView.setTargetAspectRatio(aspectRatio);
        mGestureCropImageView.setImageToWrapCropBounds();
    }

    /**
     * Pushes the current ratio, grid, border and roundness into cropFrameView and redraws it; each
     * handler below calls it after changing a field.
     */
    private void imageSplitter(int num_x, int num_y, boolean isRound) {
        cropFrameView.setRatio(aspectRatio);
        cropFrameView.setRowAndColumn(num_x, num_y);

        cropFrameView.setBorderColor(borderColor);
        cropFrameView.setBorderWidth(borderRatio);
        cropFrameView.setRound(isRound);
        cropFrameView.update();
    }


    protected void handleReceiver(Context context, Intent intent) {
        super.handleReceiver(context, intent);
        switch (intent.getAction()) {
            case GRID_STYLE:
                // Missing extras fall back to 0 rows and 0 columns, not round, and a ratio of 1.0.
                num_x = intent.getIntExtra(NUM_X, 0);
                num_y = intent.getIntExtra(NUM_Y, 0);
                isRound = intent.getBooleanExtra(IS_ROUND, false);
                aspectRatio = intent.getFloatExtra(ASPECT_RATIO, 1.0f);
                // The crop bounds are changed to the new ratio, and the image is re-wrapped so it
                // still covers them.
                mGestureCropImageView.setTargetAspectRatio(aspectRatio);
                mGestureCropImageView.setImageToWrapCropBounds();
                imageSplitter(num_x, num_y, isRound);
                break;
            case BORDER_THICKNESS:
                borderRatio = intent.getIntExtra(BORDER_RATIO, 0);
                imageSplitter(num_x, num_y, isRound);
                break;
            case BORDER_COLOR:
                borderColor = intent.getIntExtra(BORDER_C, R.color.white);
                // Choosing a colour with no border would show nothing, so the thickness becomes 2
                // and the thickness fragment's selection is synced to match.
                if (borderRatio == 0) {
                    borderRatio = 2;
                    if (borderThicknessFragment != null)
                        borderThicknessFragment.setSelRatio(2);
                }
                imageSplitter(num_x, num_y, isRound);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length <= 0 && grantResults.length <= 0) {
            return;
        }
        // Only code 3 is acted on: it dismisses payBuyDialog if it is showing.
        switch (requestCode) {
            case REQUEST_BUY_SINGLE:
                if (payBuyDialog != null && payBuyDialog.isShow()) {
                    payBuyDialog.dismiss();
                    return;
                }
        }
    }

    /**
     * @param bitmap  剪切图片的bitmap
     * @param isCrop  是否是已经剪切过的
     */
    private synchronized void saveFile(Bitmap bitmap, boolean isCrop) {
        File appDir = null;
        if (!isCrop) {
            // The combined image goes in the folder; pieces go in its Crop subfolder, which mkdir
            // can create only after the combined save has made the parent.
            appDir = new File(Environment.getExternalStorageDirectory(), "滚动截屏");
        } else {
            appDir = new File(Environment.getExternalStorageDirectory(), "滚动截屏/Crop");
        }

        if (!appDir.exists()) {
            appDir.mkdir();
        }

        String imagePath = "";

        if (!isCrop) {
            // A new cut starts here: a fresh uuid, imageFile set, and the list of saved pieces
            // emptied.
            uuid = UUID.randomUUID().toString();
            imagePath = uuid + "_2.png";
            imageFile = imagePath;
            listPath = new ArrayList<>();

        } else {
            if (listPath != null) {
                // Pieces are named by index before it is added. For example, the first piece is
                // uuid_2_size_0.png, the second uuid_2_size_1.png, and so on.
                imagePath = uuid + "_2" + "_size_" + listPath.size() + ".png";
            }
        }
        File outFile = new File(appDir, imagePath);

        try {
            FileOutputStream stream = new FileOutputStream(outFile);
            // Always PNG at quality 100, regardless of mCompressFormat, which applies only to the
            // uCrop output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            // A piece continues the chain through writeData. The combined image starts the chain
            // on a new thread with piece 0.
            if (isCrop) {
                writeData(outFile);
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (listPath != null && mDatas != null) {
                            saveFile(mDatas.get(listPath.size()).bitmap, true);
                        }
                    }
                }).start();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing more is written: say so, and let the next tap cut again.
            mDatas = null;
            ToastUtils.showShort(getString(R.string.toast_save_fail));
            PreferenceUtil.put("isProcess", false);

        }
    }

    /**
     * Records the saved piece name, then either finishes or saves the next piece, giving one save
     * per piece in order.
     */
    private void writeData(File outFile) {
        listPath.add(outFile.getName());
        if (listPath != null && mDatas != null) {
            if (listPath.size() == mDatas.size()) {
                StringBuffer sb = new StringBuffer();
                for (String s : listPath) {
                    sb.append(s + ",");
                }

                String urls = "";
                if (!TextUtils.isEmpty(sb)) {
                    // Drops the trailing comma, e.g. "a.png,b.png," becomes "a.png,b.png".
                    urls = sb.subSequence(0, sb.length() - 1).toString();
                }
                List<PhotoRealmBean> photoList = new ArrayList<>();
                PhotoRealmBean photoRealmBean = new PhotoRealmBean();
                photoRealmBean.realmSet$url(imageFile);
                photoRealmBean.realmSet$urls(urls);
                photoRealmBean.realmSet$timeStamp(System.currentTimeMillis());
                photoRealmBean.realmSet$createType(RealmPhotoUtil.CROP_TYPE);
                photoList.add(photoRealmBean);
                // Stores the combined file name and the piece list as a crop record, then closes
                // every activity except MainActivity.
                RealmPhotoUtil.getInstance().insertRealmDatabase(imageFile, urls, RealmPhotoUtil.CROP_TYPE);
                ActivityUtils.finishOtherActivities(MainActivity.class, true);

                PreferenceUtil.put("isProcess", false);

                // Passes the record to the result screen as a JSON array holding one
                // PhotoRealmBean.
                startActivity(new Intent(ImageSplitterActivity.this, PictureSaveCropActivity.class).putExtra("DATA", new Gson().toJson(photoList)));
            } else {
                if (listPath != null && mDatas != null) {
                    // Saves the piece whose index equals the count saved so far.
                    saveFile(mDatas.get(listPath.size()).bitmap, true);
                }
            }
        }

    }

    private TransformImageView.TransformImageListener mImageListener = new TransformImageView.TransformImageListener() {
        @Override
        public void onRotate(float currentAngle) {
        }

        @Override
        public void onScale(float currentScale) {
        }

        @Override
        public void onLoadComplete() {
            // Fades the crop view to full opacity over 300 ms once the image is loaded.
            mUCropView.animate().alpha(1).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }

        @Override
        public void onLoadFailure(@NonNull Exception e) {
            Log.e("zhenxiang", "onLoadFailure: " + e.toString());
            // A load failure closes the screen.
            finish();
        }
    };


    /**
     * Deletes the temporary crop output, recycles the combined bitmap so it must not be used
     * afterwards, and stops the timer.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (outFile != null) {
            FileUtil.deleteFile(outFile);
        }
        if (cropped != null) {
            cropped.recycle();
        }
        if (countDownTimer2 != null) {
            countDownTimer2.cancel();
        }
    }

    /**
     * Day-level format used to compare against the stored ad record.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Calls back at once for VIP users or if the stored record equals today's date. Otherwise it
     * shows a tip dialog and, after one second, the reward video, calling back when the reward is
     * reported.
     */
    private void showAD(RewardCallBack rewardCallBack) {
        if (app.getVip()) {
            rewardCallBack.onRewardSuccessShow();
            return;
        }

        if (PreferenceUtil.getString("show_ad_record_splitter", "").equals(sdf.format(new Date()))) {
            rewardCallBack.onRewardSuccessShow();
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the keyboard before the dialog covers the screen.
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0); //隐藏键盘
        }


        showAdTipsDialog("视频后开始使用宫格切图功能！");
        // The delay leaves the tip visible for one second before it is dismissed and the video
        // starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adTipsAnyLayer != null && adTipsAnyLayer.isShow())
                    adTipsAnyLayer.dismiss();
                DialogUtil.showRewardVideoAd(ImageSplitterActivity.this, 1, () -> {
                    tecentAnalyze("009_.2.0.0_ad9");
                    rewardCallBack.onRewardSuccessShow();
                });
            }
        }, 1000);


    }

    /**
     * 显示加载广告提示弹窗
     */
    private void showAdTipsDialog(String msg) {
        AnyLayer.with(this).contentView(R.layout.dialog_ad_tips).cancelableOnTouchOutside(false).cancelableOnClickKeyBack(false).onLayerDismissListener(new LayerManager.OnLayerDismissListener() {
            @Override
            public void onDismissing(AnyLayer anyLayer) {

            }

            @Override
            public void onDismissed(AnyLayer anyLayer) {
                // Stops the spinner when the layer goes away.
                if (iv_rote != null)
                    iv_rote.clearAnimation();
            }
        }).bindData(new LayerManager.IDataBinder() {
            @Override
            public void bind(AnyLayer anyLayer) {
                // The layer is kept so showAD can dismiss it later.
                adTipsAnyLayer = anyLayer;
                iv_rote = anyLayer.getView(R.id.iv_rote);
                TextView tv_message = anyLayer.getView(R.id.tv_message);
                tv_message.setText(msg);
                Animation operatingAnimation = AnimationUtils.loadAnimation(ImageSplitterActivity.this, R.anim.anim_rotate);
                // fillAfter keeps the rotation's final transform applied after the animation ends.
                operatingAnimation.setFillAfter(true);
                iv_rote.startAnimation(operatingAnimation);
            }

        }).show();
    }
}
