package com.raldator.wallpaper;

import static com.raldator.wallpaper.WebTests.click;
import static com.raldator.wallpaper.WebTests.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 11, PictureLookActivity: pages of saved works, n/m title, bars on tap, save, pieces. */
@RunWith(RobolectricTestRunner.class)
public class PictureLookActivityTest {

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
        assertEquals("1/2", activity.tv_title.getText().toString());
        assertEquals(8, activity.fakeImage.getVisibility()); // GONE: the first page's picture loaded
        activity.viewPager.setCurrentItem(1);
        assertEquals("2/2", activity.tv_title.getText().toString());

        click(activity.viewPager.findViewWithTag(1));
        assertTrue(activity.ll_bottom.getTranslationY() > 0);
        assertTrue(activity.navigationView.getTranslationY() < 0);
        click(activity.viewPager.findViewWithTag(1));
        assertEquals(0f, activity.ll_bottom.getTranslationY(), 0.01f);

        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save), toast());
        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save_already), toast());
        click(activity.back_icon);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gridWorkOpensPiecesAndUnsavedBackWarns() throws Exception {
        PictureLookActivity activity = open(work("c_2.jpeg", 2));
        assertEquals("", activity.tv_title.getText().toString()); // a single work has no n/m
        click(activity.viewPager.findViewWithTag(0));
        Intent pieces = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookItemActivity.class.getName(), pieces.getComponent().getClassName());
        assertEquals("p1.jpeg,p2.jpeg", pieces.getStringExtra("DATA"));

        click(activity.back_icon);
        assertFalse(activity.isFinishing());
        click(activity.findViewById(R.id.btn_dialog_cancel_sure));
        assertTrue(activity.isFinishing());
    }
}
