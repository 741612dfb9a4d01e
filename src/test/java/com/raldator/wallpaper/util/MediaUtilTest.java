/*
 * Tests MediaUtil's static player and MP3 download. Playback runs on Robolectric's
 * ShadowMediaPlayer, where each URL's duration or load failure is registered in advance. Downloads
 * go to a local HttpServer that answers /song.mp3 with fixed bytes and every other path with 404.
 * The download test goes through ScreenshotsTipActivity's permission dialog and then polls toasts,
 * since the save completes asynchronously.
 */
package com.raldator.wallpaper.util;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.raldator.wallpaper.R;
import com.raldator.wallpaper.ScreenshotsTipActivity;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilTest {
    /**
     * These bytes are not real audio: playback relies only on registered media info, and the
     * download test just compares them with the saved file.
     */
    private static final byte[] MP3 = "ID3 not really an mp3".getBytes(StandardCharsets.UTF_8);
    private HttpServer server;

    private String serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/song.mp3");
            // A length of -1 tells HttpServer the 404 has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? MP3.length : -1);
            if (found) exchange.getResponseBody().write(MP3);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
        // MediaUtil holds its player and callbacks statically, so they are released and cleared to
        // keep one test's listeners from hearing the next test's events.
        MediaUtil.releaseMedia();
        MediaUtil.playCompletionCallBack = null;
        MediaUtil.getTotalTimeCallBack = null;
        MediaUtil.changeCallBack = null;
        MediaUtil.releaseCallBack = null;
    }

    /** utilcode's ToastUtils shows its text in its own view. */
    private static String toast() {
        // Pending main-looper tasks run first, so a toast posted from a finished download is
        // visible.
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // This gives null while no toast exists, so the polling loops below can compare without
        // throwing.
        return toast == null ? null : ((TextView) toast.getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playTogglesPauseTellsDurationCompletesAndReleases() throws Exception {
        String base = serve(), song = base + "song.mp3", longSong = base + "long.mp3";
        // 125000 ms is reported as "02:05" and 3725000 ms (1 h 2 min 5 s) as "1:02:05", so the
        // hour appears only when there is one.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(125000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(longSong), new ShadowMediaPlayer.MediaInfo(3725000, 0));
        List<String> events = new ArrayList<>();
        // On the first start, last is an empty string, not null, which makes the expected event
        // "change >" + song.
        MediaUtil.changeCallBack = (last, now) -> events.add("change " + last + ">" + now);
        MediaUtil.getTotalTimeCallBack = (url, time) -> events.add(time);
        MediaUtil.playCompletionCallBack = url -> events.add("done " + url);
        MediaUtil.releaseCallBack = () -> events.add("released");

        MediaUtil.play(song);
        // A second play of the current URL pauses it, and a third resumes it, with no change or
        // duration event for either.
        MediaUtil.play(song);
        assertTrue(MediaUtil.isPause);
        MediaUtil.play(song);
        assertFalse(MediaUtil.isPause);
        MediaUtil.play(longSong);
        // Advancing one simulated second past the 3725000 ms duration lets the shadow player
        // complete, which fires the done callback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3726000));
        // after completion the same track starts again rather than toggling
        MediaUtil.play(longSong);
        assertFalse(MediaUtil.isPause);
        MediaUtil.releaseMedia();
        // After completion, the change event again has an empty last, and the duration is reported
        // a second time, because the replay loads the track afresh.
        assertEquals(Arrays.asList("change >" + song, "02:05", "change " + song + ">" + longSong, "1:02:05",
                "done " + longSong, "change >" + longSong, "1:02:05", "done " + longSong, "released"), events);
    }

    @Test
    public void aTrackThatFailedToLoadLoadsAgainOnTheNextTap() throws Exception {
        String song = serve() + "song.mp3";
        List<String> times = new ArrayList<>();
        MediaUtil.getTotalTimeCallBack = (url, time) -> times.add(time);
        // setDataSource for this URL throws, and play must absorb it, since the test expects no
        // exception.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song), new IOException("unreachable"));
        MediaUtil.play(song);
        // Clearing the shadow's static state drops the exception and all media info, so the
        // duration is registered again.
        ShadowMediaPlayer.resetStaticState(); // reachable again
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(125000, 0));
        MediaUtil.play(song);
        // The single duration shows that the failed play reported none and that the second tap
        // loaded the track instead of toggling a pause.
        assertEquals(Arrays.asList("02:05"), times);
    }

    @Test
    public void downMp3AsksThroughTheDialogAndSavesTheServedFileOnceAllowed() throws Exception {
        String base = serve();
        BaseActivity activity = Robolectric.buildActivity(ScreenshotsTipActivity.class).setup().get();
        // The download target is the app-name folder in external storage.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + AppUtils.getAppName(), "song.mp3");

        // Without the permission, down_mp3 first shows an explanation in the activity's tvContent
        // instead of downloading.
        MediaUtil.down_mp3(activity, base + "song.mp3", "song.mp3");
        idle();
        assertEquals("存储权限：保存下载的MP3文件！", ((TextView) activity.findViewById(R.id.tvContent)).getText().toString());
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        // Tapping tvKnow asks for WRITE_EXTERNAL_STORAGE with request code 132.
        activity.findViewById(R.id.tvKnow).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(132, request.requestCode);
        assertEquals(Arrays.asList(WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        // A denial gives only the permission toast, and no file is written.
        activity.onRequestPermissionsResult(132, request.requestedPermissions, new int[]{PERMISSION_DENIED});
        assertEquals("当前功能需要获取权限", toast());
        assertFalse(file.exists());

        // allowed later in the system settings: the next download starts at once
        shadowOf(app.getInstance()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MediaUtil.down_mp3(activity, base + "song.mp3", "song.mp3");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String saved = "已为你保存到\"" + file + "\"";
        // The loop polls up to 100 × 50 ms, five seconds, for the saved toast; each toast() call
        // idles the looper so that a posted toast can appear.
        for (int i = 0; i < 100 && !saved.equals(toast()); i++) Thread.sleep(50);
        assertEquals(saved, toast());
        assertArrayEquals(MP3, Files.readAllBytes(file.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A 404 for missing.mp3 ends in the failure toast, and the dialog is dismissed as on
        // success.
        MediaUtil.down_mp3(activity, base + "missing.mp3", "missing.mp3");
        for (int i = 0; i < 100 && !"保存失败，请重试！".equals(toast()); i++) Thread.sleep(50);
        assertEquals("保存失败，请重试！", toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
