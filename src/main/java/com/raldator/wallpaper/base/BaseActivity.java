/*
 * Supplies the shared lifecycle and helpers every screen builds on. onCreate runs a fixed order of
 * hooks ending in the subclass's initView. Several helpers create something that must be released:
 * an EventBus subscriber, a broadcast receiver, a loading dialog and the ButterKnife binding. Each
 * is kept in a field and released in onDestroy. The class also debounces clicks across all
 * screens, forwards permission results to a listener, and downloads pictures to shared storage on
 * a worker thread.
 */
package com.raldator.wallpaper.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.raldator.wallpaper.util.DialogHelper;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.wallpaper.util.WaitDialog;
import com.raldator.zh.bafenyilib.base.BFYBaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base of every screen: layout and ButterKnife binding, clicks, EventBus, status bar, the loading
 * dialog, local broadcasts and the permission result listener.
 */
public abstract class BaseActivity extends BFYBaseActivity {
    /**
     * Static, so one debounce window is shared by all screens.
     */
    private static long lastClickTime;

    /** Called from onRequestPermissionsResult; set by callers that ask for a permission. */
    public PermissionsListener permissionsLinsten;
    private Unbinder unbinder;
    /**
     * Held so that onDestroy can unregister it.
     */
    private Object eventBusSubscriber;
    /**
     * Held so that onDestroy can unregister the receiver created by registerReceiver.
     */
    private BroadcastReceiver receiver;
    private WaitDialog waitDialog;

    public interface PermissionsListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public interface OnEventBusListener {
        void onMessageEvent(MessageEvent event);
    }

    protected abstract int getLayout();

    protected abstract void initView(Bundle savedInstanceState);

    /** Runs before the layout is set. */
    protected void onPrepareCreate() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hook runs before setContentView; ButterKnife then binds to the inflated views, and
        // initView runs last so subclasses see bound views.
        onPrepareCreate();
        setContentView(getLayout());
        unbinder = ButterKnife.bind(this);
        initView(savedInstanceState);
    }

    public void addClick(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = findViewById(id);
            // Ids absent from this layout are skipped instead of failing.
            if (view != null) view.setOnClickListener(listener);
        }
    }

    /** True when the last accepted click was less than 500 ms ago. */
    public synchronized static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // Only accepted clicks move the window. E.g. for taps at 0, 300 and 600 ms, the second is
        // rejected and the third accepted because 600 - 0 >= 500.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public void createEventBus(OnEventBusListener listener) {
        // The wrapper carries the @Subscribe method, so a screen registers with EventBus without
        // annotating itself.
        eventBusSubscriber = new EventBusSubscriber(listener);
        EventBus.getDefault().register(eventBusSubscriber);
    }

    public static class EventBusSubscriber {
        private final OnEventBusListener listener;

        EventBusSubscriber(OnEventBusListener listener) {
            this.listener = listener;
        }

        /**
         * Delivered on the main thread, whatever thread posted the event.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MessageEvent event) {
            listener.onMessageEvent(event);
        }
    }

    /** Analytics event. */
    public void tecentAnalyze(String eventId) {
        // Only writes the id to the log.
        Log.d("analytics", eventId);
    }

    public void setBarForBlack() {
        // Dark status-bar text, for light backgrounds.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
    }

    public void setBarForWhite() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    public void showDialog() {
        // Created once per screen and reused; calling show on a dialog that is already open does
        // nothing.
        if (waitDialog == null) waitDialog = DialogHelper.getWaitDialog(this, "加载中..");
        if (!waitDialog.isShowing()) waitDialog.show();
    }

    public void hideDialog() {
        if (waitDialog != null && waitDialog.isShowing()) waitDialog.dismiss();
    }

    /** Receives the given broadcast actions in handleReceiver until the screen closes. */
    public void registerReceiver(String[] actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(action);
        // Forwards every matching broadcast to handleReceiver, which subclasses override; the
        // default ignores it.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleReceiver(context, intent);
            }
        };
        // From Android 13, a runtime receiver must declare whether other apps may reach it; this
        // one is not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    protected void handleReceiver(Context context, Intent intent) {
    }

    /** Downloads the picture at url into the app's folder and adds it to the gallery. */
    public static void save_img(BaseActivity activity, String url) {
        activity.showDialog();
        // The network call blocks, so the download runs off the main thread and reports back
        // through runOnUiThread.
        new Thread(() -> {
            File dir = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName());
            // The name is the current time in milliseconds plus the URL's last segment; e.g. time
            // 123 and url .../3.jpg give 123_3.jpg.
            File file = new File(dir, System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1));
            String message;
            try {
                Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
                // A non-success status is turned into an IOException so it takes the failure
                // message.
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                // The folder is created only after a successful response.
                dir.mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
                // Scanning registers the new file so galleries list it.
                MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
                message = "已为你保存到\"" + file.getAbsolutePath() + "\"";
            } catch (IOException e) {
                message = "保存失败，请重试！";
            }
            // Effectively final copy for the UI lambda.
            String toast = message;
            activity.runOnUiThread(() -> {
                activity.hideDialog();
                ToastUtils.showLong(toast);
            });
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without a listener, the result goes only to the base class.
        if (permissionsLinsten != null) {
            permissionsLinsten.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog first avoids leaving its window attached to a destroyed activity.
        hideDialog();
        if (eventBusSubscriber != null) EventBus.getDefault().unregister(eventBusSubscriber);
        if (receiver != null) unregisterReceiver(receiver);
        if (unbinder != null) unbinder.unbind();
    }
}
