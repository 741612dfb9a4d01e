/*
 * Plays one audio url at a time through a single shared MediaPlayer and downloads a file to
 * external storage. The static fields carry the play state: `currentUrl` and `isPause` tell `play`
 * whether a tap should toggle the current track or switch to a new one. The four callbacks tell
 * the UI when the track changes, when its length is known, when it finishes and when the player is
 * released. `down_mp3` checks the storage permission first, asking through a dialog when it is
 * missing. `start_down` then fetches the url with OkHttp on a worker thread and reports back on
 * the UI thread.
 */
package com.raldator.wallpaper.util;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.raldator.wallpaper.base.BaseActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class MediaUtil {
    /**
     * One player serves every call: `play` creates it lazily and `releaseMedia` nulls it, so the
     * next `play` builds a new one.
     */
    private static MediaPlayer mediaPlayer;
    // 当前播放音乐的路径
    private static String currentUrl = "";
    // 点击播放按钮后播放结束的回调
    public static PlayCompletionCallBack playCompletionCallBack;
    // 获取音乐时长的回调
    public static GetTotalTimeCallBack getTotalTimeCallBack;
    // 点击新的播放按钮时的回调
    public static ChangeCallBack changeCallBack;
    // 某些情况释放时的回调
    public static ReleaseCallBack releaseCallBack;

    public interface ReleaseCallBack{
        void onResult();
    }

    public interface ChangeCallBack{
        void onResult(String lastUrl, String nowUrl);
    }

    public interface PlayCompletionCallBack{
        void onResult(String url);
    }

    public interface GetTotalTimeCallBack{
        void onResult(String url, String time);
    }

    /**
     * Three outcomes: the same url toggles pause and resume, a new url stops and reloads the
     * player, and a failed load clears `currentUrl`.
     */
    public static void play(String url) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        //如果点击的按钮和当前播放的音乐相同 更换按钮状态
        if (currentUrl.equals(url)) {
            if (isPause) {
                start();
            } else {
                pause();
            }
            return;
        }else {
            // The previous url is passed before `currentUrl` changes, so the UI can reset the old
            // button; it is "" when nothing was loaded.
            if (changeCallBack != null) {
                changeCallBack.onResult(currentUrl, url);
            }
        }
        // currentUrl is updated before preparing; a failed load clears it, so a second tap loads
        // the url again.
        currentUrl = url;
        try {
            // The player is stopped and reset before `setDataSource`, because a new source can
            // only be set on a reset player.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            isPause = false;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(currentUrl);
            // `prepare` blocks until the source is ready, which makes `getDuration` valid for the
            // duration callback just after.
            mediaPlayer.prepare();
            if (getTotalTimeCallBack != null) {
                getTotalTimeCallBack.onResult(currentUrl,stringForTime(mediaPlayer.getDuration()));
            }
            mediaPlayer.start();
            // On completion the finished url is reported first and `currentUrl` is cleared after,
            // so the callback still sees the url.
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                if (playCompletionCallBack != null) {
                    playCompletionCallBack.onResult(currentUrl);
                }
                currentUrl = "";
            });
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            currentUrl = "";
        }
    }

    /**
     * Set only by `pause` and cleared by `start`, `play` and `releaseMedia`; `play` reads it to
     * decide whether a repeat tap resumes or pauses.
     */
    public static boolean isPause = false;

    /**
     * Does nothing unless the player is actually playing, so `isPause` is true only after a real
     * pause.
     */
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Resumes only a track paused through `pause`; it is a no-op otherwise.
     */
    public static void start() {
        if (isPause) {
            mediaPlayer.start();
            isPause = false;
        }
    }

    /**
     * The completion callback fires even mid-track, so the UI can reset the button for
     * `currentUrl` before that url is cleared; `releaseCallBack` runs only after the player is
     * released.
     */
    public static void releaseMedia() {
        if (mediaPlayer != null) {
            if(playCompletionCallBack != null){
                playCompletionCallBack.onResult(currentUrl);
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            isPause = false;
            currentUrl = "";
            mediaPlayer.release();
            mediaPlayer = null;
            if(releaseCallBack != null){
                releaseCallBack.onResult();
            }
        }
    }

    /**
     * For example, 3725000 ms gives 3725 s, then 5 s, 2 min (62 % 60) and 1 h, so "1:02:05";
     * 125000 ms has no hours and gives "02:05".
     */
    private static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        mFormatBuilder.setLength(0);
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }


    /**
     * The permission listener is installed before the check, so the result of the request made
     * with code 132 comes back here and either starts the download or shows a toast.
     */
    public static void down_mp3 (BaseActivity activity, String url, String name){

        activity.permissionsLinsten = (requestCode, permissions, grantResults) -> {
            if (requestCode == 132) {
                if (grantResults.length > 0 && grantResults[0] == PERMISSION_GRANTED) {
                    start_down(activity,url, name);
                } else {
                    ToastUtils.showShort("当前功能需要获取权限");
                }
            }
        };
        // Without the storage permission an explanatory dialog appears first; only its confirm
        // button requests the permission, and rejecting does nothing.
        if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            DialogUtil.setPermission(activity, 9, new OnClickCallBack() {
                        @Override
                        public void OnConfirm() {
                            ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, 132);
                        }

                        @Override
                        public void OnRejection() {

                        }
                    }
            );

        } else {
            start_down(activity,url, name);
        }
    }


    /**
     * The wait dialog is shown on the calling thread and the work runs on a new thread; every
     * outcome posts back through `runOnUiThread` and dismisses the dialog.
     */
    private static void start_down( BaseActivity activity, String url, String name) {
        WaitDialog waitDialog = DialogHelper.getWaitDialog(activity, "下载中...");
        waitDialog.show();

        new Thread(() -> {
            // The folder sits under the external storage root and is named after the app; `name`
            // becomes the file name, and a file with the same name is overwritten.
            File wall = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName());
            if (!wall.exists()) {
                wall.mkdirs();
            }
            String file_url = wall + "/" + name;
            File file = new File(file_url);

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();
            System.out.println(request);
            try (Response response = client.newCall(request).execute()) {
                // A non-success response only shows the failure toast, since the output stream is
                // never opened in that case.
                if (response.isSuccessful()) {
                    // The whole body is read into memory before writing, so very large files cost
                    // their full size in heap; a failed write throws instead of being hidden.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        byte[] bytes = Objects.requireNonNull(response.body()).bytes();
                        out.write(bytes, 0, bytes.length);
                    }

                    activity.runOnUiThread(() -> {
                        activity.tecentAnalyze("031");

                        ToastUtils.showLong("已为你保存到\"" + file_url + "\"");
                        waitDialog.dismiss();
                    });
                } else {
                    activity.runOnUiThread(() -> {
                        ToastUtils.showLong("保存失败，请重试！");
                        waitDialog.dismiss();
                    });
                }

            } catch (IOException e) {
                // Network failures and write failures both end here, and the exception message is
                // appended to the toast.
                activity.runOnUiThread(() -> {
                    ToastUtils.showLong("下载失败！" + e.getMessage());
                    waitDialog.dismiss();
                });

            }

        }).start();
    }

}
