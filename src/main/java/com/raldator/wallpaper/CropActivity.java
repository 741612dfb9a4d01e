/*
 * Shows an image in a crop view, lets the user pick a region, and saves the cropped result as a
 * JPEG in a folder on external storage, then records it in the Realm store and opens
 * PictureLookActivity. Input comes either as a file path in the FILEPATH extra, loaded
 * asynchronously with a 1:1 aspect ratio, or, when that is empty, as a Bitmap carried by an
 * ImageBinder under "bitmap". In bitmap mode, moving the crop overlay's top or bottom edge scrolls
 * a lower ScrollView that shows the same bitmap. A save tap runs disposePic (permission check and
 * guard), then getCroppedImage after a delay, then saveFile, then writeData.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.binder.ImageBinder;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import per.goweii.anylayer.AnyLayer;

public class CropActivity extends BaseActivity {
    @BindView(R.id.tv_save)
    TextView tv_save;
    @BindView(R.id.cropImageView)
    CropImageView cropImageView;
    @BindView(R.id.scrollView_below)
    ScrollView scrollView_below;
    @BindView(R.id.img_below)
    ImageView img_below;
    @BindView(R.id.view_mask)
    View view_mask;

    /**
     * Extra key for the source file path; when it is missing or empty, the activity falls back to
     * the bitmap passed through the binder.
     */
    public static final String FILEPATH = "FILE_PATH";

    /**
     * cropped doubles as a guard: once set, further save taps are ignored unless the save
     * fails.
     */
    private Bitmap cropped, bitmap;
    /**
     * Null or empty selects bitmap mode; otherwise it is the path that is turned into a media URI
     * for loading.
     */
    private String filePath;
    /**
     * Records which edge last moved on its own, so that a move changing both edges knows which one
     * the lower scroll should follow; it starts at 0, which matches neither constant.
     */
    private int scrollType;
    private final int TOP = 1, BOTTOM = 2;        //滑动frame触发的滚动类型（上轨和下轨）
    private Rect mRect;                           //记录上一次的裁剪矩形
    private  AnyLayer payBuyDialog;

    /**
     * checkPermission needs both entries granted, and the same array is passed to
     * requestPermissions with request code 100.
     */
    private  String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};  //需要动态获取的存储权限
    /**
     * A permission result arriving with this code only dismisses payBuyDialog if it is showing.
     */
    private final int REQUEST_BUY_SINGLE = 3;

    @Override
    protected int getLayout() {
        return R.layout.activity_crop;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            //跳转传递文件地址
            filePath = bundle.getString(FILEPATH);
            // TextUtils.isEmpty treats both null and "" as empty, so either value leads to the
            // bitmap branch.
            if (TextUtils.isEmpty(filePath)) {
                //跳转传递bitmap载体
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ImageBinder imageBinder = (ImageBinder) bundle.getBinder("bitmap");
                    bitmap = imageBinder.getBitmap();
                    cropImageView.setImageBitmap(bitmap);
                    // The lower image view gets the same bitmap 200 ms later, posted to the
                    // current thread's looper after the crop view has been given it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            img_below.setImageBitmap(bitmap);
                        }
                    }, 200);
                    initCropListener();
                }
            } else {
                // The path is converted to a media URI through FileUtil and loaded asynchronously.
                // In this mode the crop is locked square and the save button shows the "next"
                // text.
                cropImageView.setImageUriAsync(FileUtil.getMediaUriFromPath(this, filePath));
                cropImageView.setAspectRatio(1, 1);
                tv_save.setText(getResources().getString(R.string.next));
            }
        }
        // Guidelines are hidden in both modes, and the click handlers are registered last,
        // whichever branch ran.
        cropImageView.setGuidelines(CropImageView.Guidelines.OFF);
        onClick();
    }

    //是否可以裁剪
    public boolean isCanCrop() {
        return true;
    }

    //因为Frame不能滑动，所以监听手指移动滑动滑动ScrollerView
    private void initCropListener() {
        // The mask is made visible only in bitmap mode, the only mode that calls this method.
        view_mask.setVisibility(View.VISIBLE);
        // Consuming every touch stops the user from scrolling the view directly, so only the
        // scrollTo calls in the overlay listener move it.
        scrollView_below.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //禁止滚动，依靠手动设置系数来滑动（移动）
                return true;
            }
        });

        cropImageView.setOnSetCropOverlayMovedListener(new CropImageView.OnSetCropOverlayMovedListener() {
            @Override
            public void onCropOverlayMoved(Rect rect) {
                // The first callback only stores the rectangle as the baseline and does not
                // scroll.
                if (mRect == null) {
                    mRect = rect;
                } else {
                    if (rect.top == mRect.top && rect.bottom == mRect.bottom) {
                        return;
                    } else if (rect.top != mRect.top && rect.bottom != mRect.bottom) {
                        if (scrollType == TOP) scrollView_below.scrollTo(0, rect.top);
                        else scrollView_below.scrollTo(0, rect.bottom - scrollView_below.getHeight());
                    } else if (rect.top != mRect.top) {
                        scrollType = TOP;
                        scrollView_below.scrollTo(0, rect.top);
                        mRect = rect;
                    } else if (rect.bottom != mRect.bottom) {
                        scrollType = BOTTOM;
                        scrollView_below.scrollTo(0, rect.bottom - scrollView_below.getHeight());
                        mRect = rect;
                    }
                }
            }
        });
    }

    public void onClick() {
        // addClick and isFastClick come from BaseActivity; taps that arrive in quick succession
        // are dropped before the switch.
        addClick(new int[]{R.id.tv_save, R.id.back_icon}, view -> {
            if (isFastClick()) {
                return;
            }
            switch (view.getId()) {
                case R.id.tv_save:
                    disposePic();
                    break;
                case R.id.back_icon:
                    finish();
                    break;
            }
        });
    }

    private boolean checkPermission() {
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
            if (!granted) return false;
        }
        return true;
    }

    private void disposePic() {
        // If either permission is missing, a dialog is shown, and confirming it requests both with
        // code 100. A granted result calls disposePic again from onRequestPermissionsResult.
        if (!checkPermission()) {
            DialogUtil.setPermission(this, 1, new OnClickCallBack() {
                @Override
                public void OnConfirm() {
                    ActivityCompat.requestPermissions(CropActivity.this, permissions, 100);
                }

                @Override
                public void OnRejection() {
                }
            });
            return;
        }
        if (cropped != null) return;
        // Reports an analytics event before the crop starts.
        tecentAnalyze("028");
        ToastUtils.showLong(getString(R.string.save_tip));
        // The crop runs 100 ms after the toast is queued, on the main thread; setting cropped here
        // also arms the guard above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                cropped = cropImageView.getCroppedImage();
                // The "times_shot" counter, default 2, drops by one only when BFYMethod reports ad
                // state on and review state off. Example: a stored 2 becomes 1, and an absent key
                // also becomes 1.
                if (BFYMethod.isShowAdState() && !BFYMethod.isReviewState()) {
                    //剩余次数-1
                    PreferenceUtil.put("times_shot", PreferenceUtil.getInt("times_shot", 2) - 1);
                }

                saveFile(cropped);
            }
        }, 100);
    }

    //保存文件
    private void saveFile(Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "滚动截屏");
        // mkdir creates only this single folder directly under the external storage root.
        if (!appDir.exists()) {//新建文件夹
            appDir.mkdir();
        }
        // A random UUID name means each save writes a new file rather than replacing an earlier
        // one.
        String fileName = UUID.randomUUID().toString() + "_0.jpeg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG quality.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Runs only after compress and close succeed, so the viewer is opened on a fully
            // written file.
            writeData(file);
        } catch (IOException e) {
            e.printStackTrace();
            // Nothing was saved: say so, and let the next tap crop again.
            cropped = null;
            ToastUtils.showShort(getString(R.string.toast_save_fail));
        }
    }

    //写入realm数据库并跳转详情页
    private void writeData(File file) {
        // Only the file name is stored, not the full path, tagged with LONG_TYPE.
        RealmPhotoUtil.getInstance().insertRealmDatabase(file.getName(), RealmPhotoUtil.LONG_TYPE);
        // Finishes every activity other than MainActivity, this one included, before the viewer is
        // started.
        ActivityUtils.finishOtherActivities(MainActivity.class, true);
        List<PhotoRealmBean> pictureList = new ArrayList<>();
        PhotoRealmBean photoRealmBean = new PhotoRealmBean();
        // The bean carries just the file name, matching what was written to Realm.
        photoRealmBean.realmSet$url(file.getName());
        pictureList.add(photoRealmBean);

        // The viewer gets MODIFY false and a one-item list serialized with Gson under DATA.
        Intent intent = new Intent(this, PictureLookActivity.class)
                .putExtra("MODIFY", false)
                .putExtra("DATA", new Gson().toJson(pictureList));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cropped result and the source bitmap are recycled once the screen no longer shows
        // them.
        if (cropped != null) cropped.recycle();
        if (bitmap != null) bitmap.recycle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returns early only when both arrays are empty; if only one is empty, the code below
        // still runs.
        if (permissions.length <= 0 && grantResults.length <= 0) return;
        // Code 100 is the storage request made by disposePic. A grant re-enters disposePic, which
        // checks both permissions again; any other outcome shows the same toast.
        if (requestCode == 100) {
            //提醒用户需要动态获取存储权限以保存图片
            if (grantResults != null && grantResults.length != 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    disposePic();
                } else {
                    ToastUtils.showShort("保存需要存储权限！");
                }
            } else {
                ToastUtils.showShort("保存需要存储权限！");
            }
        }
        if(requestCode == REQUEST_BUY_SINGLE){
            if(payBuyDialog !=null && payBuyDialog.isShow()){
                payBuyDialog.dismiss();
            }
        }
    }

}
