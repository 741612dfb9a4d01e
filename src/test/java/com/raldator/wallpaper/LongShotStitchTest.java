package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;


import com.blankj.utilcode.util.SizeUtils;
import com.raldator.wallpaper.util.ImageUtils;
import com.raldator.wallpaper.util.SewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Frame trimming (ImageUtils) and stitching (SewUtils, native) of the long screenshot. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class LongShotStitchTest {
    private static final int W = 360, H = 800, NAV = 20;
    private final Context context = RuntimeEnvironment.getApplication();
    private final int top = SizeUtils.dp2px(92), bottom = H - SizeUtils.dp2px(72) - NAV;

    /** A screen frame whose every row has its own colour: base + row. */
    private static Bitmap frame(int width, int base) {
        Bitmap b = Bitmap.createBitmap(width, H, Bitmap.Config.ARGB_8888);
        int[] row = new int[width];
        for (int y = 0; y < H; y++) {
            java.util.Arrays.fill(row, 0xFF000000 | (base + y));
            b.setPixels(row, 0, width, 0, y, width, 1);
        }
        return b;
    }

    @Test
    public void firstAndLastFramesStitchToSummedHeight() {
        Bitmap first = ImageUtils.screenShotBitmap(context, frame(W, 0x010000), 0, 0, NAV);
        Bitmap last = ImageUtils.screenShotBitmap(context, frame(W, 0x020000), 2, 50, NAV);
        assertEquals(bottom - top, first.getHeight());
        assertEquals(50, last.getHeight());

        Bitmap merged = SewUtils.merge(first, last);
        assertEquals(W, merged.getWidth());
        assertEquals(bottom - top + 50, merged.getHeight());
        assertEquals(0xFF000000 | (0x010000 + top), merged.getPixel(5, 0));
        assertEquals(0xFF000000 | (0x010000 + bottom - 1), merged.getPixel(W - 1, bottom - top - 1));
        assertEquals(0xFF000000 | (0x020000 + bottom - 50), merged.getPixel(0, bottom - top));
        assertEquals(0xFF000000 | (0x020000 + bottom - 1), merged.getPixel(W - 1, merged.getHeight() - 1));
    }

    @Test
    public void middleFramesGiveTheScrolledStripAtScreenWidth() {
        // a reader row padding of 8 columns widens the frame past the screen
        Bitmap middle = ImageUtils.screenShotBitmap(context, frame(W + 8, 0x030000), 1, 0, NAV);
        assertEquals(W, middle.getWidth());
        assertEquals(bottom - top - 400, middle.getHeight());
        assertEquals(0xFF000000 | (0x030000 + top + 400), middle.getPixel(0, 0));
        // stopping right on a strip boundary (endHeight 0) takes that whole strip
        Bitmap last = ImageUtils.screenShotBitmap(context, frame(W, 0x030000), 2, 0, NAV);
        assertEquals(middle.getHeight(), last.getHeight());
        assertEquals(middle.getPixel(0, 0), last.getPixel(0, 0));
    }
}
