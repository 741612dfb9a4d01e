/*
 * Drives CropActivity and PictureLookActivity under Robolectric, then checks what each leaves on
 * disk, in the Realm works list and in the next started intent. openWithShot passes an in-memory
 * two-colour bitmap through an ImageBinder bundle, as the screenshot flow does, and savedShots
 * lists the "_0.jpeg" files in the works folder. work and open write real JPEGs and hand their
 * beans to the viewer as JSON. Storage is granted through WebTests before any save, except in the
 * test that checks the save waits for permission. The shared idle, click and toast helpers advance
 * the main looper and read the last toast.
 */
package com.raldator.wallpaper;

import static com.raldator.wallpaper.WebTests.STORAGE;
import static com.raldator.wallpaper.WebTests.click;
import static com.raldator.wallpaper.WebTests.idle;
import static com.raldator.wallpaper.WebTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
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
import java.io.FileOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * CropActivity: the stitched bitmap handed over in an ImageBinder is cropped, saved and recorded;
 * PictureLookActivity: pages of saved works, n/m title, bars on tap, save, pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class CropViewerTest {

    /** A 320x900 shot, red above row 450 and blue below, handed over as ScreenshotsWebActivity does. */
    private static CropActivity openWithShot() {
        // ARGB_8888 keeps the exact colours, so the red and blue halves can be told apart after
        // cropping.
        Bitmap shot = Bitmap.createBitmap(320, 900, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF0000FF);
        int[] red = new int[320 * 450];
        java.util.Arrays.fill(red, 0xFFFF0000);
        // With a stride of 320, the 320 * 450 array covers rows 0 to 449, so rows 450 to 899 stay
        // the blue set by eraseColor.
        shot.setPixels(red, 0, 320, 0, 0, 320, 450);
        Bundle bundle = new Bundle();
        // The bitmap travels as a live object in the binder under the "bitmap" key, not as a file
        // path.
        bundle.putBinder("bitmap", new ImageBinder(shot));
        CropActivity activity = Robolectric.buildActivity(CropActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtras(bundle)).setup().get();
        // Lets work posted during setup run, so the mask and the lower picture are in place before
        // the assertions.
        idle(300);
        return activity;
    }

    private static File[] savedShots() {
        // Only names ending in "_0.jpeg" are counted, and the test expects the recorded crop work
        // to carry one of these names; listFiles returns null when the folder is missing or is a
        // plain file.
        File[] files = new File(app.getInstance().getPath()).listFiles((dir, name) -> name.endsWith("_0.jpeg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void cropsSavesJpegRecordsAndOpensViewer() throws Exception {
        WebTests.grantStorage();
        CropActivity activity = openWithShot();
        // The mask shows when a shot is handed over; with a file path it is GONE, as
        // filePictureGetsNextButton checks.
        assertEquals(View.VISIBLE, activity.view_mask.getVisibility());
        assertTrue(activity.img_below.getDrawable() != null);

        // drag the frame's top edge down to row 450; the picture below scrolls with it
        View crop = activity.cropImageView;
        // The image is fitted into the view at the smaller of the two axis scales and centred. For
        // example, a 320 x 1000 view gives scale min(1, 1.11) = 1 and a top offset of (1000 - 900)
        // / 2 = 50.
        float scale = Math.min(crop.getWidth() / 320f, crop.getHeight() / 900f), x = crop.getWidth() / 2f;
        float top = (crop.getHeight() - 900 * scale) / 2;
        // The drag starts on the image's first row, where the frame's top edge begins.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, top, 0));
        // An intermediate move comes before the final position, so the edge is dragged rather than
        // jumping straight to row 450.
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, x, top + 100 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_MOVE, x, top + 450 * scale, 0));
        crop.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_UP, x, top + 450 * scale, 0));
        // The lower picture's scroll is expected in image rows, matching the 450 rows the edge
        // moved.
        assertEquals(450, activity.scrollView_below.getScrollY());

        // performClick skips the 500 ms fast-tap wait that the click helper sleeps through.
        activity.tv_save.performClick();
        assertEquals(activity.getString(R.string.save_tip), toast());
        idle(200);
        File[] saved = savedShots();
        // Exactly one file, so the save ran once and wrote nothing stray.
        assertEquals(1, saved.length);
        BufferedImage jpeg = ImageIO.read(saved[0]);
        assertEquals(320, jpeg.getWidth());
        // 900 rows minus the 450 dragged past leaves 450.
        assertEquals(450, jpeg.getHeight());
        // The low byte of getRGB is the blue channel; a threshold rather than 255 allows for JPEG
        // loss.
        assertTrue((jpeg.getRGB(10, 10) & 0xFF) > 200); // blue, from below the dragged edge

        // The works table is expected to hold just this record, which stores the bare file name
        // rather than a full path.
        PhotoRealmBean work = RealmPhotoUtil.getInstance().getRealmDatabase().get(0);
        assertEquals(saved[0].getName(), work.realmGet$url());
        assertEquals(0, work.realmGet$createType());
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookActivity.class.getName(), viewer.getComponent().getClassName());
        // DATA is the JSON the viewer reads, so the new file's name must appear inside it.
        assertTrue(viewer.getStringExtra("DATA").contains(saved[0].getName()));
    }

    @Test
    public void savesOnlyOnceStoragePermissionIsGranted() {
        // No permission has been granted yet, so the tap below must neither write nor start the
        // viewer.
        CropActivity activity = openWithShot();
        activity.tv_save.performClick();
        idle(200);
        assertEquals(0, savedShots().length);
        assertNull(shadowOf(activity).getNextStartedActivity());

        WebTests.grantStorage();
        // Request code 100 with two results of 0 (PERMISSION_GRANTED) is expected to resume the
        // pending save without a second tap.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{0, 0});
        idle(200);
        assertEquals(1, savedShots().length);
    }

    @Test
    public void failedSaveKeepsThePictureShownAndTheNextTapSaves() throws Exception {
        WebTests.grantStorage();
        CropActivity activity = openWithShot();
        // a plain file where the works folder goes: the JPEG can't be written
        File folder = new File(app.getInstance().getPath());
        // A plain file at the folder's path keeps the folder from being made; true also proves
        // nothing was there before.
        assertTrue(folder.createNewFile());
        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save_fail), toast());
        // The shown bitmap must not be recycled on failure, so a retry can still crop it.
        assertFalse(((BitmapDrawable) activity.img_below.getDrawable()).getBitmap().isRecycled());
        // A failed save must not open the viewer.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With the blocking file gone, the same activity must save on the next tap.
        assertTrue(folder.delete());
        click(activity.tv_save);
        assertEquals(1, savedShots().length);
    }

    @Test
    public void filePictureGetsNextButton() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg");
        // A 40 x 80 black JPEG; only its presence and size matter.
        ImageIO.write(new BufferedImage(40, 80, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                CropActivity.class).putExtra(CropActivity.FILEPATH, picture.getAbsolutePath())).setup().get();
        // When opened from a file path, the button reads "next" rather than "save".
        assertEquals(activity.getString(R.string.next), activity.tv_save.getText().toString());
        assertEquals(View.GONE, activity.view_mask.getVisibility());
    }


    /**
     * Writes a 60 x 90 JPEG under the works folder and returns an unsaved bean with that name, the
     * given type and a fixed two-piece list; the piece files themselves are never written.
     */
    private static PhotoRealmBean work(String name, int type) throws Exception {
        new File(app.getInstance().getPath()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(app.getInstance().getPath() + name)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoRealmBean bean = new PhotoRealmBean();
        bean.realmSet$url(name);
        bean.realmSet$createType(type);
        bean.realmSet$urls("p1.jpeg,p2.jpeg");
        return bean;
    }

    private static PictureLookActivity open(PhotoRealmBean... works) {
        PictureLookActivity activity = Robolectric.buildActivity(PictureLookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureLookActivity.class)
                        .putExtra("MODIFY", false).putExtra("DATA", new Gson().toJson(List.of(works)))).setup().get();
        WebTests.idle(1000); // the fade-in ends by showing the bars
        return activity;
    }

    @Test
    public void pagesTitlesTogglesBarsAndSaves() throws Exception {
        WebTests.grantStorage();
        PictureLookActivity activity = open(work("a_0.jpeg", 0), work("b_0.jpeg", 0));
        // The title is the 1-based page number over the page count.
        assertEquals("1/2", activity.tv_title.getText().toString());
        assertEquals(8, activity.fakeImage.getVisibility()); // GONE: the first page's picture loaded
        activity.viewPager.setCurrentItem(1);
        assertEquals("2/2", activity.tv_title.getText().toString());

        // Pages are tagged with their position, so tag 1 is the page now showing.
        click(activity.viewPager.findViewWithTag(1));
        // Hidden bars slide off-screen: the bottom bar down (positive translation) and the
        // navigation bar up (negative).
        assertTrue(activity.ll_bottom.getTranslationY() > 0);
        assertTrue(activity.navigationView.getTranslationY() < 0);
        click(activity.viewPager.findViewWithTag(1));
        // A second tap slides the bars back to 0.
        assertEquals(0f, activity.ll_bottom.getTranslationY(), 0.01f);

        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save), toast());
        click(activity.tv_save);
        // A second save of the same work is refused with the "already saved" toast.
        assertEquals(activity.getString(R.string.toast_save_already), toast());
        click(activity.back_icon);
        // Once the work is saved, back closes the screen directly.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridWorkOpensPiecesAndUnsavedBackWarns() throws Exception {
        // Type 2 marks a grid work, which opens its pieces instead of zooming.
        PictureLookActivity activity = open(work("c_2.jpeg", 2));
        assertEquals("", activity.tv_title.getText().toString()); // a single work has no n/m
        click(activity.viewPager.findViewWithTag(0));
        Intent pieces = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookItemActivity.class.getName(), pieces.getComponent().getClassName());
        // The piece list is passed on unchanged as the comma-joined string.
        assertEquals("p1.jpeg,p2.jpeg", pieces.getStringExtra("DATA"));

        click(activity.back_icon);
        // Back on an unsaved work shows a confirm dialog instead of finishing; only its confirm
        // button closes the screen.
        assertFalse(activity.isFinishing());
        click(activity.findViewById(R.id.btn_dialog_cancel_sure));
        assertTrue(activity.isFinishing());
    }
}
