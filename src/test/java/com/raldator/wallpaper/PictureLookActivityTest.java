package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.bean.PhotoRealmBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 11 (PictureLookActivity): pages of saved works, n/m title, bars on tap, save, pieces. */
@RunWith(RobolectricTestRunner.class)
public class PictureLookActivityTest {

    private static PhotoRealmBean work(String name, int type, String urls) throws Exception {
        File dir = new File(app.getInstance().getPath());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoRealmBean bean = new PhotoRealmBean();
        bean.realmSet$url(name);
        bean.realmSet$createType(type);
        bean.realmSet$urls(urls);
        return bean;
    }

    private static PictureLookActivity open(PhotoRealmBean... works) {
        List<PhotoRealmBean> list = new ArrayList<>(List.of(works));
        PictureLookActivity activity = Robolectric.buildActivity(PictureLookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureLookActivity.class)
                        .putExtra("MODIFY", false).putExtra("DATA", new Gson().toJson(list))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the fade-in shows the bars
        return activity;
    }

    private static void click(View view) {
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pagesTitlesTogglesBarsAndSaves() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PictureLookActivity activity = open(work("a_0.jpeg", 0, null), work("b_0.jpeg", 0, null));
        assertEquals("1/2", activity.tv_title.getText().toString());
        assertEquals(View.GONE, activity.fakeImage.getVisibility()); // the first page's picture loaded
        assertEquals(0f, activity.ll_bottom.getTranslationY(), 0.01f);

        activity.viewPager.setCurrentItem(1);
        assertEquals("2/2", activity.tv_title.getText().toString());

        View page = activity.viewPager.findViewWithTag(1);
        click(page);
        assertTrue(activity.ll_bottom.getTranslationY() > 0);
        assertTrue(activity.navigationView.getTranslationY() < 0);
        click(page);
        assertEquals(0f, activity.ll_bottom.getTranslationY(), 0.01f);

        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save), ShadowToast.getTextOfLatestToast());
        click(activity.tv_save);
        assertEquals(activity.getString(R.string.toast_save_already), ShadowToast.getTextOfLatestToast());
        click(activity.back_icon);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsavedBackWarnsAndGridWorkOpensItsPieces() throws Exception {
        PictureLookActivity activity = open(work("c_2.jpeg", 2, "p1.jpeg,p2.jpeg"));
        assertEquals("", activity.tv_title.getText().toString()); // one work in view-only mode: no n/m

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
