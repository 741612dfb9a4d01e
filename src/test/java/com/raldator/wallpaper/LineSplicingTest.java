/*
 * Tests LineSplicingActivity, which stacks the chosen pictures into one, and hosts the png, click
 * and awaitToast helpers that GridCutTest reuses. Each test writes real PNGs, opens the activity
 * with their paths under "EXTRA_RESULT_SELECTION", and polls on the real clock, because saving
 * runs on the activity's static thread pool. The concurrency test takes that pool's threads itself
 * and must release them, since the pool outlives a single test.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.util.RealmPhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LineSplicingTest {

    /** Writes a real w x h PNG under the external storage and returns its path. */
    static String png(String name, int w, int h) throws Exception {
        // Placed under DCIM in Robolectric's external storage; only the pixel size of the black
        // image matters.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    static void click(View view) throws InterruptedException {
        // BaseActivity.isFastClick ignores taps less than 500 ms apart (wall clock)
        Thread.sleep(510);
        // performClick returns true only if a click listener ran, so a missing handler fails here.
        assertTrue(view.performClick());
        // Advancing the clock 100 ms lets short delayed work after the tap run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Waits up to 5 s for a worker's toast to show. */
    static void awaitToast(String text) throws InterruptedException {
        // Up to 100 rounds of 50 ms; each idle delivers a toast a worker has posted to the main
        // thread.
        for (int i = 0; i < 100 && !text.equals(WebTests.toast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, WebTests.toast());
    }

    private LineSplicingActivity open(String... paths) {
        // Both storage permissions are granted first, so the screen can read the pictures and
        // save.
        shadowOf(app.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app.getInstance(), LineSplicingActivity.class)
                .putStringArrayListExtra("EXTRA_RESULT_SELECTION", new ArrayList<>(Arrays.asList(paths)));
        LineSplicingActivity activity = Robolectric.buildActivity(LineSplicingActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    @Test
    public void savesReversedPicturesAsOneAndOpensIt() throws Exception {
        LineSplicingActivity activity = open(png("a.png", 100, 200), png("b.png", 100, 100), png("c.png", 200, 100));
        // The first button enters sort mode and the second is expected to reverse the order, so c
        // comes first.
        click(activity.findViewById(R.id.img_line_sort));
        click(activity.findViewById(R.id.ll_sort));
        // "complete" leaves sort mode, then the same button saves
        click(activity.tv_save);
        // The height bar shows again once sort mode ends.
        assertEquals(View.VISIBLE, activity.rl_height.getVisibility());
        click(activity.tv_save);
        Intent next = null;
        // Up to 400 rounds of 50 ms, about 20 s, for the stitch to finish and open the viewer.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(next);
        assertEquals(PictureLookActivity.class.getName(), next.getComponent().getClassName());
        List<PhotoRealmBean> works = RealmPhotoUtil.getInstance().getRealmDatabase();
        assertEquals(1, works.size());
        // Type 1 marks a spliced work.
        assertEquals(1, works.get(0).realmGet$createType());
        String name = works.get(0).realmGet$url();
        assertTrue(next.getStringExtra("DATA").contains(name));

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the size is read; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(app.getInstance().getPath() + name, options);
        // c (200x100) whole, then 14 % of b and of a scaled to width 200: 100 + 28 + 56
        assertEquals(200, options.outWidth);
        assertEquals(184, options.outHeight);
    }

    @Test
    public void saveRunsOnceAtATimeAndAgainAfterAFailure() throws Exception {
        LineSplicingActivity activity = open(png("a.png", 100, 100), png("b.png", 100, 100));
        // a plain file where the works folder goes: the stitched picture can't be written
        File folder = new File(app.getInstance().getPath());
        // A plain file at the works folder's path makes the stitched picture impossible to write.
        assertTrue(folder.createNewFile());
        click(activity.tv_save);
        awaitToast(activity.getString(R.string.toast_save_fail));
        // Nothing was recorded by the failed attempt, which the final single-work count also
        // relies on.
        assertTrue(folder.delete());

        // two of the pool's three threads stay busy and one is held: the stitch waits, a second
        // tap comes meanwhile, then everything queued runs on the one freed thread
        ThreadPoolExecutor pool = LineSplicingActivity.threadPoolExecutor;
        CountDownLatch held = new CountDownLatch(1), busy = new CountDownLatch(1);
        // This task blocks a thread until held is released, so freeing it hands exactly one thread
        // to queued work.
        pool.execute(() -> await(held));
        pool.execute(() -> await(busy));
        pool.execute(() -> await(busy));
        try {
            click(activity.tv_save);
            click(activity.tv_save);
            // Freeing the held thread lets whatever the two taps queued run.
            held.countDown();
            // Waits until only the two busy tasks are active and the queue is empty, capped at
            // about 20 s.
            for (int i = 0; i < 400 && (pool.getActiveCount() > 2 || !pool.getQueue().isEmpty()); i++) {
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PictureLookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // Two taps after the failure produce one work, so a save does not run twice at once.
            assertEquals(1, RealmPhotoUtil.getInstance().getRealmDatabase().size());
        } finally {
            // Always releases the busy threads, so the shared pool is not left blocked for later
            // tests.
            busy.countDown();
        }
    }

    /**
     * An interrupt just ends the wait; the task then returns.
     */
    private static void await(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException ignored) {
        }
    }

    @Test
    public void stripRatioStaysWithin5And100() throws Exception {
        LineSplicingActivity activity = open(png("a.png", 100, 100), png("b.png", 100, 100));
        RecyclerView.LayoutManager list = activity.recyclerView.getLayoutManager();
        // Item 0 is shown at full height and serves as the 100 % reference.
        int full = list.findViewByPosition(0).getHeight();
        activity.seekBar.setProgress(6);
        click(activity.findViewById(R.id.img_del));
        click(activity.findViewById(R.id.img_del));
        // Two deletes from 6 end at 5, so the ratio does not go below 5; the height is (int) (full
        // * 0.05).
        assertEquals((int) (full * 0.05f), list.findViewByPosition(1).getHeight());
        activity.seekBar.setProgress(2);
        click(activity.findViewById(R.id.img_add));
        // Progress 2 plus one add ends at 6, so the out-of-range 2 is first raised to 5.
        assertEquals((int) (full * 0.06f), list.findViewByPosition(1).getHeight());
        activity.seekBar.setProgress(100);
        click(activity.findViewById(R.id.img_add));
        // Adding at 100 stays at 100, the upper bound.
        assertEquals(full, list.findViewByPosition(1).getHeight());
    }
}
