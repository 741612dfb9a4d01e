package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.raldator.wallpaper.util.ImageUtils;
import com.raldator.wallpaper.util.SewUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 12's frames: trimmed to the web area (ImageUtils) and stitched (SewUtils, native). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-mdpi")
public class LongShotStitchTest {
    // web area of an 800px screen: below the 92dp top bar, above the 72dp bar and 20px navigation
    private static final int TOP = 92, BOTTOM = 800 - 72 - 20;

    /** A screen frame whose row y has colour base + y. */
    private static Bitmap frame(int width, int base) {
        Bitmap b = Bitmap.createBitmap(width, 800, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * 800];
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (base + i / width);
        b.setPixels(pixels, 0, width, 0, 0, width, 800);
        return b;
    }

    private static Bitmap trim(Bitmap frame, int mode, int endHeight) {
        return ImageUtils.screenShotBitmap(RuntimeEnvironment.getApplication(), frame, mode, endHeight, 20);
    }

    @Test
    public void firstAndLastFramesStitchToSummedHeight() {
        Bitmap first = trim(frame(360, 0x10000), 0, 0), last = trim(frame(360, 0x20000), 2, 50);
        assertEquals(BOTTOM - TOP, first.getHeight());
        Bitmap merged = SewUtils.merge(first, last);
        assertEquals(360, merged.getWidth());
        assertEquals(BOTTOM - TOP + 50, merged.getHeight());
        assertEquals(0xFF010000 + TOP, merged.getPixel(5, 0));
        assertEquals(0xFF010000 + BOTTOM - 1, merged.getPixel(359, BOTTOM - TOP - 1));
        assertEquals(0xFF020000 + BOTTOM - 50, merged.getPixel(0, BOTTOM - TOP));
        assertEquals(0xFF020000 + BOTTOM - 1, merged.getPixel(359, BOTTOM - TOP + 49));
    }

    @Test
    public void middleFrameIsTheScrolledStripAtScreenWidth() {
        // 8 columns of reader row padding widen the frame past the screen
        Bitmap middle = trim(frame(368, 0x30000), 1, 0);
        assertEquals(360, middle.getWidth());
        assertEquals(BOTTOM - TOP - 400, middle.getHeight());
        assertEquals(0xFF030000 + TOP + 400, middle.getPixel(0, 0));
        // a stop right on a strip's end (endHeight 0) takes that whole strip
        assertEquals(BOTTOM - TOP - 400, trim(frame(360, 0x30000), 2, 0).getHeight());
    }
}
