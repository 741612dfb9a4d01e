package com.raldator.wallpaper;

import static com.raldator.wallpaper.WebTests.STORAGE;
import static com.raldator.wallpaper.WebTests.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.binder.ImageBinder;
import com.raldator.wallpaper.util.RealmPhotoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Job 13: the stitched bitmap handed over in an ImageBinder is cropped, saved and recorded. */
@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /** A 320x900 shot, red above row 450 and blue below, handed over as ScreenshotsWebActivity does. */
    private static CropActivity openWithShot() {
        Bitmap shot = Bitmap.createBitmap(320, 900, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF0000FF);
        int[] red = new int[320 * 450];
        java.util.Arrays.fill(red, 0xFFFF0000);
        shot.setPixels(red, 0, 320, 0, 0, 320, 450);
        Bundle bundle = new Bundle();
        bundle.putBinder("bitmap", new ImageBinder(shot));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtras(bundle)).setup().get();
        idle(300);
        return activity;
    }

    private static File[] savedShots() {
        File[] files = new File(app.getInstance().getPath()).listFiles((dir, name) -> name.endsWith("_0.jpeg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void cropsSavesJpegRecordsAndOpensViewer() throws Exception {
        WebTests.grantStorage();
        CropActivity activity = openWithShot();
        assertEquals(View.VISIBLE, activity.view_mask.getVisibility());
        assertTrue(activity.img_below.getDrawable() != null);

        // drag the frame's top edge down to row 450; the picture below scrolls with it
        View crop = activity.cropImageView;
        float scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 900f), x = crop.getWidth() / 2f;
        float top = (crop.getHeight() - 900 * scale) / 2;
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x, top + 100 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, x, top + 450 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, x, top + 450 * scale, 0));
        assertEquals(450, activity.scrollView_below.getScrollY());

        activity.tv_save.performClick();
        assertEquals(activity.getString(R.string.save_tip), WebTests.toast());
        idle(200);
        File[] saved = savedShots();
        assertEquals(1, saved.length);
        BufferedImage jpeg = ImageIO.read(saved[0]);
        assertEquals(320, jpeg.getWidth());
        assertEquals(450, jpeg.getHeight());
        assertTrue((jpeg.getRGB(10, 10) & 0xFF) > 200); // blue, from below the dragged edge

        PhotoRealmBean work = RealmPhotoUtil.getInstance().getRealmDatabase().get(0);
        assertEquals(saved[0].getName(), work.realmGet$url());
        assertEquals(0, work.realmGet$createType());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("DATA").contains(saved[0].getName()));
    }

    @Test
    public void savesOnlyOnceStoragePermissionIsGranted() {
        CropActivity activity = openWithShot();
        activity.tv_save.performClick();
        idle(200);
        assertEquals(0, savedShots().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebTests.grantStorage();
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{0, 0});
        idle(200);
        assertEquals(1, savedShots().length);
    }

    @Test
    public void filePictureGetsSquareCropAndNext() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CropActivity.class).putExtra(CropActivity.FILEPATH, picture.getAbsolutePath())).setup().get();
        assertEquals(activity.getString(R.string.next), activity.tv_save.getText().toString());
        Bitmap cropped = null;
        for (int i = 0; i < 100 && cropped == null; i++) { // loaded off the main thread
            Thread.sleep(20);
            idle(0);
            cropped = activity.cropImageView.getCroppedImage();
        }
        assertEquals(40, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
    }
}
