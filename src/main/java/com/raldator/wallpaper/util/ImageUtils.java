/*
 * Crops a captured frame to the web area using fixed bar heights in dp, choosing rows by mode so
 * that consecutive frames can be stitched without repeating the overlap.
 */
package com.raldator.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * Trims mirrored-screen frames of ScreenshotsWebActivity to its web area, which lies below the
 * status bar and the 92dp top bar and is as high as the screen less the 92dp and 72dp bars and
 * navigationHeight (the screen rows outside the activity).
 */
public class ImageUtils {
    /** Rows of the web area that each later frame repeats from the one before (200 + 200). */
    private static final int OVERLAP = 400;

    /**
     * @param mode 0: the first frame, its whole web area; 1: a middle frame, the strip scrolled in
     *             since the last frame (below the first 400 rows); 2: the last frame, its last
     *             endHeight rows of the web area (0 means it stopped on a whole strip)
     * @return the trimmed frame; the frame passed in is recycled when a new one is made
     */
    public static Bitmap screenShotBitmap(Context context, Bitmap bitmap, int mode, int endHeight, int navigationHeight) {
        int top = BarUtils.getStatusBarHeight() + SizeUtils.dp2px(92);
        // Example with a 2400-row frame, status bar 80, 92dp = 276, 72dp = 216 and
        // navigationHeight 0: top is 356, and bottom is min(2400, 356 + 2400 - 276 - 216) = 2264.
        int bottom = Math.min(bitmap.getHeight(),
                top + bitmap.getHeight() - SizeUtils.dp2px(92) - SizeUtils.dp2px(72) - navigationHeight);
        // frames may be wider than the screen by the reader's row padding
        int width = Math.min(bitmap.getWidth(), context.getResources().getDisplayMetrics().widthPixels);
        if (mode == 1 || (mode == 2 && endHeight <= 0)) {
            // Skips the overlap, so top 356 becomes 756. The bottom - 1 cap keeps at least one
            // row, so the crop height never reaches 0.
            top = Math.min(top + OVERLAP, bottom - 1);
        } else if (mode == 2) {
            // Keeps the last endHeight rows without rising above the web area's top. With bottom
            // 2264 and endHeight 500, the crop starts at 1764.
            top = Math.max(top, bottom - endHeight);
        }
        Bitmap trimmed = Bitmap.createBitmap(bitmap, 0, top, width, bottom - top);
        // createBitmap can return the same object when the crop covers the whole frame. Recycling
        // only a distinct source keeps the returned bitmap usable.
        if (trimmed != bitmap) bitmap.recycle();
        return trimmed;
    }
}
