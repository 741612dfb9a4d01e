/*
 * Tests the result screen shown after a picture is cut into pieces. open() writes a 30×10 whole
 * picture and three 10×10 pieces at FileUtil's paths, then wraps one PhotoRealmBean naming them as
 * a JSON list in the "DATA" extra that starts the activity. The first test walks through save, a
 * repeated save, share, the piece viewer, and leaving once saved. The second test checks the
 * confirm dialog shown when the user leaves without saving.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.Gson;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PictureSaveCropTest {
    /**
     * Comma-joined piece names, in the same form the bean's urls field and the viewer's DATA extra
     * use; splitting on the comma yields the three file names.
     */
    private static final String PIECES = "w_2_size_0.png,w_2_size_1.png,w_2_size_2.png";

    /** utilcode's ToastUtils shows its text in its own view. */
    private static String toast() {
        // Assumes a toast with its own view has been shown; with no toast, getLatestToast returns
        // null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    /** A grid cut of three pieces as the splitter leaves it, on the result screen. */
    private PictureSaveCropActivity open() throws Exception {
        shadowOf(app.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The pieces' directory must exist before ImageIO can write into it.
        new File(FileUtil.getAbsoluteChildPath("")).mkdirs();
        // The whole picture is three pieces wide: 30 = 3 × 10 pixels.
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", new File(FileUtil.getAbsolutePath("w_2.png")));
        for (String piece : PIECES.split(",")) {
            ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", new File(FileUtil.getAbsoluteChildPath(piece)));
        }
        PhotoRealmBean bean = new PhotoRealmBean();
        bean.realmSet$url("w_2.png");
        bean.realmSet$urls(PIECES);
        bean.realmSet$createType(2);
        Intent intent = new Intent(app.getInstance(), PictureSaveCropActivity.class)
                .putExtra("DATA", new Gson().toJson(Collections.singletonList(bean)));
        return Robolectric.buildActivity(PictureSaveCropActivity.class, intent).setup().get();
    }

    @Test
    public void savesSharesAndShowsThePieces() throws Exception {
        PictureSaveCropActivity activity = open();
        assertEquals("已切成3张图片，点击查看", ((TextView) activity.findViewById(R.id.tv_save_tip)).getText().toString());

        LineSplicingTest.click(activity.findViewById(R.id.tv_save));
        assertEquals("已保存到相册", toast());
        // Saving hands both the whole picture and every piece to the media scanner. A second save
        // is refused with a message instead of repeating that.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(FileUtil.getAbsolutePath("w_2.png")));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(FileUtil.getAbsoluteChildPath("w_2_size_2.png")));
        LineSplicingTest.click(activity.findViewById(R.id.tv_save));
        assertEquals("图片已经保存过了", toast());

        // share: the whole picture and its pieces, through the app's file provider
        LineSplicingTest.click(activity.findViewById(R.id.tv_share));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Four streams: the whole picture first, then the three pieces in order, so index 3 is
        // w_2_size_2.png, served through the app's file provider authority.
        assertEquals(4, uris.size());
        assertEquals("com.raldator.wallpaper.fileprovider", uris.get(3).getAuthority());
        assertTrue(uris.get(3).getPath().endsWith("Crop/w_2_size_2.png"));

        // the pieces open in the piece viewer, one page each
        LineSplicingTest.click(activity.findViewById(R.id.ll_look));
        Intent look = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureLookItemActivity.class.getName(), look.getComponent().getClassName());
        // The viewer receives the same comma list it will split into pages.
        assertEquals(PIECES, look.getStringExtra("DATA"));
        PictureLookItemActivity item = Robolectric.buildActivity(PictureLookItemActivity.class, look).setup().get();
        TextView title = item.findViewById(R.id.tv_title);
        assertEquals("1/3", title.getText().toString());
        // The title shows the page number counted from 1 over the total, so page index 2 reads
        // "3/3".
        item.viewPager.setCurrentItem(2);
        assertEquals("3/3", title.getText().toString());
        assertEquals(3, item.viewPager.getAdapter().getCount());

        // saved: back leaves at once
        activity.onBackPressed();
        // Only after a save does back finish at once; leavingUnsavedAsksFirst shows the other
        // path.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingUnsavedAsksFirst() throws Exception {
        PictureSaveCropActivity activity = open();
        // Unsaved, back opens a dialog instead of finishing. Cancel removes the dialog's views
        // (tv_dialog_tips is gone), while tv_complete opens the same dialog, and sure then
        // finishes.
        activity.onBackPressed();
        TextView tips = activity.findViewById(R.id.tv_dialog_tips);
        assertEquals("您还未保存制作的图片", tips.getText().toString());
        LineSplicingTest.click(activity.findViewById(R.id.btn_dialog_cancel_cancel));
        assertNull(activity.findViewById(R.id.tv_dialog_tips));
        assertFalse(activity.isFinishing());
        LineSplicingTest.click(activity.findViewById(R.id.tv_complete));
        LineSplicingTest.click(activity.findViewById(R.id.btn_dialog_cancel_sure));
        assertTrue(activity.isFinishing());
    }
}
