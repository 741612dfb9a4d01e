/*
 * Shows a picture the user has just made and lets them save it to the gallery, share it, preview
 * it, or leave with a warning if it was not saved. The pictures arrive as a JSON list in the DATA
 * extra, and only the first entry is shown and acted on. The TYPE extra picks between a crop
 * layout (thumbnail, count tip and a preview row) and a single full image. The isSave flag is
 * shared by the save, back and complete paths. Saving is gated by the storage permissions, which
 * are requested through a dialog and handled in onRequestPermissionsResult.
 */
package com.raldator.wallpaper;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.FileUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.ShareUtil;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lky.toucheffectsmodule.factory.TouchEffectsFactory;
import com.lky.toucheffectsmodule.types.TouchEffectsWholeType;

import java.io.File;
import java.util.List;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class PictureSaveCropActivity extends BaseActivity {
    @BindView(R.id.img_save)
    ImageView img_save;
    @BindView(R.id.tv_complete)
    TextView tv_complete;
    @BindView(R.id.tv_save_tip)
    TextView tv_save_tip;
    @BindView(R.id.ll_look)
    LinearLayout ll_look;
    @BindView(R.id.img_content)
    ImageView img_content;

    /**
     * Parsed from the DATA extra in initView; only index 0 is ever read, into bean.
     */
    private List<PhotoRealmBean> mData;
    private PhotoRealmBean bean;//当前展示的生成图片信息

    /**
     * Set true by the first save(). After that, back and complete finish directly, and another
     * save only shows the already-saved toast.
     */
    private boolean isSave = false;

    /**
     * TYPE defaults to CROP_TYPE when the extra is absent. LONG_TYPE and WORD_TYPE both take the
     * non-crop branch in initView.
     */
    public final static String TYPE = "TYPE";//传递图片样式类型
    public final static String DATA = "DATA";//传递数据
    public final static int LONG_TYPE = 0;//列表长图型
    public final static int WORD_TYPE = 1;//文字左右图型
    public final static int CROP_TYPE = 2;//多图裁剪模式

    private int type;


    @Override
    protected int getLayout() {
        return  R.layout.activity_picture_save_crop;
    }

    @Override
    protected void onPrepareCreate() {

        TouchEffectsFactory.initTouchEffects(this, TouchEffectsWholeType.NONE);

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Gson returns null for a null string, so a missing DATA extra leaves mData and bean null,
        // and every click handler then returns early.
        mData = new Gson().fromJson(getIntent().getStringExtra(DATA), new TypeToken<List<PhotoRealmBean>>(){}.getType());
        type = getIntent().getIntExtra(TYPE,CROP_TYPE);

        // Counted on every initView, whether or not any data was passed.
        app.getInstance().freeCountAdd();

        if (mData!=null&&mData.size()>0){
            bean = mData.get(0);
            if (type == CROP_TYPE){
                Glide.with(this).load(FileUtil.getAbsolutePath(bean.realmGet$url())).into(img_save);
                // The count in the tip is the number of comma-separated entries in urls. For
                // example, "a.jpg,b.jpg,c.jpg" gives 3.
                tv_save_tip.setText(getResources().getString(R.string.look_save_tip,bean.realmGet$urls().split(",").length));
                ll_look.setVisibility(View.VISIBLE);
                img_content.setVisibility(View.GONE);
            }else {
                ll_look.setVisibility(View.GONE);
                img_content.setVisibility(View.VISIBLE);
                Glide.with(this).load(FileUtil.getAbsolutePath(bean.realmGet$url())).into(img_content);
            }
        }


        onClick();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result decides, and the request code is not compared. On a grant, save()
        // runs directly, without the tecentAnalyze call that the click path makes.
        if (grantResults.length == 0 || grantResults == null) {
            ToastUtils.showShort("保存需要存储权限！");
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            save();
        } else {
            ToastUtils.showShort("保存需要存储权限！");
        }
    }


    /**
     * Requested together under code 20. checkPermission returns false as soon as either one is not
     * granted.
     */
    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private boolean checkPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }



    public void onClick() {
        // A single listener serves all eight ids. Rapid repeat taps and a missing bean are ignored
        // before the switch.
        addClick(new int[]{R.id.back_icon,R.id.tv_save,R.id.tv_share,R.id.ll_look,R.id.tv_complete,R.id.img_content,R.id.rtl_save,R.id.rtl_share}, v -> {
            if (isFastClick()) return;
            if (bean == null) return;

            switch (v.getId()){
                case R.id.tv_save:
                case R.id.rtl_save://保存壁纸

                    // Without permission, the explanation dialog comes first. Only its confirm
                    // button triggers the system request, and the answer comes back through
                    // onRequestPermissionsResult.
                    if (!checkPermission()){
                        DialogUtil.setPermission(PictureSaveCropActivity.this, 6, new OnClickCallBack() {
                            @Override
                            public void OnConfirm() {
                                ActivityCompat.requestPermissions(PictureSaveCropActivity.this, permissions, 20);//20为请求码
                            }

                            @Override
                            public void OnRejection() {
                            }
                        });
                    }else {
                        tecentAnalyze("303");
                        save();
                    }
                    break;
                case R.id.tv_share:
                case R.id.rtl_share:
                    ShareUtil.shareMultiplePicture(this,bean);//分享图片
                    break;
                // Passes the raw comma-joined urls string, not the JSON, to the item viewer.
                case R.id.ll_look:
                    //查看图片
                    startActivity(new Intent(this,PictureLookItemActivity.class)
                            .putExtra("DATA",bean.realmGet$urls()));
                    break;
                case R.id.tv_complete:
                case R.id.back_icon:

                    // Complete and back arrow behave exactly like the hardware back button in
                    // onBackPressed.
                    if (isSave){
                        finish();
                    }else {
                        setWarn();
                    }

                    break;
                case R.id.img_content:
                    // Forwards the original DATA JSON unchanged, with MODIFY false.
                    startActivity(new Intent(this, PictureLookActivity.class)
                            .putExtra("MODIFY",false)
                            .putExtra("DATA",getIntent().getStringExtra(DATA)));
                    break;

            }
        });

    }

    /**
     * Writes no files. It asks the media scanner to index files that are already on disk: first
     * the main image, then each child path in urls. For example, urls "a,b" gives three scans.
     */
    private void save() {
        if (!isSave) {
            // The flag is set before scanning starts, so a second tap shows the already-saved
            // toast even while scans are still pending.
            isSave = true;
            refreshMedia(FileUtil.getAbsolutePath(bean.realmGet$url()));

            if (!TextUtils.isEmpty(bean.realmGet$urls())){
                String[] urls = bean.realmGet$urls().split(",");

                for (String url : urls) {
                    refreshMedia(FileUtil.getAbsoluteChildPath(url));
                }
            }


            ToastUtils.showLong(getString(R.string.toast_save));
        } else {
            ToastUtils.showLong(getString(R.string.toast_save_already));
        }
    }


    @Override
    public void onBackPressed() {
        if (isSave) {
            finish();
        } else {
            setWarn();
        }
    }

    /**
     * The back key cannot dismiss this dialog. Cancel only closes it, while the confirm button
     * closes it and finishes the activity without saving.
     */
    public void setWarn() {
        AnyLayer.with(this)
                .contentView(R.layout.dialog_cancel)
                .backgroundBlurPercent(0.05f)
                .cancelableOnClickKeyBack(false)
                .backgroundColorInt(ContextCompat.getColor(this, R.color.color_000000_60))
                .bindData(new LayerManager.IDataBinder() {
                    @Override
                    public void bind(@NonNull AnyLayer anyLayer) {
                        ((TextView) anyLayer.getView(R.id.tv_dialog_tips)).setText("您还未保存制作的图片");
                    }
                })
                .onClick(R.id.btn_dialog_cancel_cancel, (anyLayer, v) -> {
                    anyLayer.dismiss();
                })
                .onClick(R.id.btn_dialog_cancel_sure, (anyLayer, v) -> {
                    anyLayer.dismiss();
                    finish();
                })
                .show();
    }




    /**
     * On API 19 and up, each path is scanned through MediaScannerConnection, then a scan-file
     * broadcast carrying the resulting uri is sent. Older versions broadcast ACTION_MEDIA_MOUNTED
     * with the file's uri instead.
     */
    private synchronized void refreshMedia(String absolutePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(this, new String[]{absolutePath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // The scanner reports a null uri when a scan fails, and the intent then
                    // carries no data.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(uri);
                    sendBroadcast(intent);
                }
            });
        } else {
            File file = new File(absolutePath);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file.getAbsoluteFile())));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
