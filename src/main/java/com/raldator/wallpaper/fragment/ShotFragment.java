/*
 * Screenshot tools tab. Its four buttons, wired in initView through addClick, open the web
 * screenshot screen with the typed address, open the tip screen, or start picking pictures for a
 * grid cut or a line splice. Picking first checks storage permission. When it is already held, the
 * host activity's permission result handler is called directly as if just granted. Otherwise a
 * dialog asks, and confirming requests the permission with the same request code. Both paths end
 * in the activity's onRequestPermissionsResult.
 */
package com.raldator.wallpaper.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;

import com.blankj.utilcode.util.ToastUtils;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.ScreenshotsTipActivity;
import com.raldator.wallpaper.ScreenshotsWebActivity;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.base.BaseFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.NoticeUtil;
import com.raldator.wallpaper.util.OnClickCallBack;

/**
 * The screenshot tools tab: a web address for the long screenshot, its tip, and the grid cut and
 * line splicing entries (storage permission through the activity, request codes 99 and 98).
 */
public class ShotFragment extends BaseFragment {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shot;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Looked up once; the click lambda keeps this reference and reads the text only at click
        // time.
        EditText et_url = requireView().findViewById(R.id.et_url);
        addClick(new int[]{R.id.tv_start, R.id.tv_tip, R.id.tv_cut, R.id.tv_splice}, v -> {
            // Ignores quick repeat taps through BaseActivity's shared check.
            if (isFastClick()) return;
            switch (v.getId()) {
                case R.id.tv_start:
                    String url = et_url.getText().toString().trim();
                    if (url.isEmpty()) {
                        ToastUtils.showShort(R.string.start_shot_hint);
                        return;
                    }
                    if (!url.startsWith("http://") && !url.startsWith("https://")) url = "http://" + url;
                    // The web screen reads the address under the extra key urlstr.
                    startActivity(new Intent(requireActivity(), ScreenshotsWebActivity.class).putExtra("urlstr", url));
                    break;
                case R.id.tv_tip:
                    startActivity(new Intent(requireActivity(), ScreenshotsTipActivity.class));
                    break;
                case R.id.tv_cut:
                    // The first number goes to DialogUtil.setPermission. The second is the request
                    // code the activity tells apart: 99 for the grid cut, 98 for splicing.
                    pick(8, 99);
                    break;
                case R.id.tv_splice:
                    pick(88, 98);
                    break;
            }
        });
    }

    /** With the permission held the activity's result handler opens the picker at once. */
    private void pick(int position, int requestCode) {
        BaseActivity activity = (BaseActivity) requireActivity();
        if (NoticeUtil.checkPermission(activity, STORAGE)) {
            // Reports both permissions as granted, so the shared result handler takes the same
            // path as after a real grant.
            activity.onRequestPermissionsResult(requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            return;
        }
        DialogUtil.setPermission(activity, position, new OnClickCallBack() {
            @Override
            public void OnConfirm() {
                ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
            }

            @Override
            public void OnRejection() {
            }
        });
    }
}
