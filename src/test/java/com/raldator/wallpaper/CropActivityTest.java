package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.binder.ImageBinder;
import com.raldator.wallpaper.util.RealmPhotoUtil;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Job 13: cropping the stitched bitmap that ScreenshotsWebActivity hands over, and saving it. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** A 320x900 shot: red above row 450, blue below. */
    private static CropActivity openWithShot() {
        Bitmap shot = Bitmap.createBitmap(320, 900, Bitmap.Config.ARGB_8888);
        int[] row = new int[320];
        for (int y = 0; y < 900; y++) {
            java.util.Arrays.fill(row, y < 450 ? 0xFFFF0000 : 0xFF0000FF);
            shot.setPixels(row, 0, 320, 0, y, 320, 1);
        }
        Bundle bundle = new Bundle();
        bundle.putBinder("bitmap", new ImageBinder(shot));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtras(bundle)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static void drag(View view, float x, float... ys) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, ys[i], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + ys.length, MotionEvent.ACTION_UP, x, ys[ys.length - 1], 0));
    }

    private static File[] savedShots() {
        File[] files = new File(app.getInstance().getPath()).listFiles((dir, name) -> name.endsWith("_0.jpeg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void cropsSavesJpegRecordsAndOpensViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        CropActivity activity = openWithShot();
        assertEquals(View.VISIBLE, activity.view_mask.getVisibility());
        assertTrue(activity.img_below.getDrawable() != null);

        // drag the frame's top edge down to row 450 of the shot; the preview below follows it
        CropImageView crop = activity.cropImageView;
        float scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 900f);
        float top = (crop.getHeight() - 900 * scale) / 2;
        drag(crop, crop.getWidth() / 2f, top, top + 100 * scale, top + 450 * scale);
        assertEquals(450, activity.scrollView_below.getScrollY());

        activity.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.save_tip), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        File[] saved = savedShots();
        assertEquals(1, saved.length);
        BufferedImage jpeg = ImageIO.read(saved[0]);
        assertEquals(320, jpeg.getWidth());
        assertEquals(450, jpeg.getHeight());
        assertTrue((jpeg.getRGB(10, 10) & 0xFF) > 200); // blue: the rows below the dragged edge
        assertEquals(1, PreferenceUtil.getInt("times_shot", 2));

        PhotoRealmBean work = RealmPhotoUtil.getInstance().getRealmDatabase().get(0);
        assertEquals(saved[0].getName(), work.realmGet$url());
        assertEquals(0, work.realmGet$createType());

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookActivity.class.getName(), viewer.getComponent().getClassName());
        assertFalse(viewer.getBooleanExtra("MODIFY", true));
        assertTrue(viewer.getStringExtra("DATA").contains(saved[0].getName()));
    }

    @Test
    public void savesOnlyOnceStoragePermissionIsGranted() {
        CropActivity activity = openWithShot();
        activity.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(0, savedShots().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, savedShots().length);
    }

    @Test
    public void fileInputIsSquareWithNextButton() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                        .putExtra(CropActivity.FILEPATH, picture.getAbsolutePath())).setup().get();
        assertEquals(activity.getString(R.string.next), activity.tv_save.getText().toString());
        assertEquals(View.GONE, activity.view_mask.getVisibility());
        Bitmap cropped = null;
        for (int i = 0; i < 100 && cropped == null; i++) { // the picture loads off the main thread
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            cropped = activity.cropImageView.getCroppedImage();
        }
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
    }
}
