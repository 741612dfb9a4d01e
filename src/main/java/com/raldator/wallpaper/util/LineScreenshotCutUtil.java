/*
 * Builds one tall picture in two passes. The first pass reads only each file's bounds to size the
 * result: every picture is scaled to the width of the first readable one, the first keeps its full
 * height and each later one keeps the ratio fraction of it. The second pass decodes each file in
 * turn, draws its bottom part into its slot and frees it before the next. The decoded picture
 * lives in an instance field shared by every call through the single instance, so clean can free
 * it.
 */
package com.raldator.wallpaper.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.raldator.wallpaper.bean.LineSplicingBean;

import java.util.List;

/**
 * Stitches line splicing pictures into one: the first picture whole, then the bottom ratio of each
 * following one, all scaled to the first picture's width.
 */
public class LineScreenshotCutUtil {
    private static LineScreenshotCutUtil instance;
    private Bitmap source;

    public static synchronized LineScreenshotCutUtil getInstance() {
        if (instance == null) {
            instance = new LineScreenshotCutUtil();
        }
        return instance;
    }

    /** The stitched picture, or null when no picture can be read. */
    public Bitmap getScreenSpot(List<LineSplicingBean> datas, float ratio) {
        int count = datas.size();
        int[] heights = new int[count];
        int width = 0;
        int total = 0;
        for (int i = 0; i < count; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(datas.get(i).path, options);
            // Files whose bounds cannot be read keep height 0 and are skipped in both passes.
            if (options.outWidth <= 0 || options.outHeight <= 0) continue;
            // The first readable picture fixes the output width.
            if (width == 0) width = options.outWidth;
            // Example: with width 1080, a 720 x 1600 picture scales to round(1600 * 1080 / 720) =
            // 2400 rows.
            int scaled = Math.round(options.outHeight * width / (float) options.outWidth);
            // The first readable picture, while total is still 0, keeps its full scaled height.
            // Later ones keep scaled * ratio rows, truncated, so with ratio 0.3 the 2400 rows
            // become 720.
            heights[i] = total == 0 ? scaled : (int) (scaled * ratio);
            total += heights[i];
        }
        // No picture with a positive height means there is nothing to draw.
        if (total <= 0) return null;
        Bitmap result = Bitmap.createBitmap(width, total, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        int top = 0;
        for (int i = 0; i < count; i++) {
            if (heights[i] <= 0) continue;
            source = BitmapFactory.decodeFile(datas.get(i).path);
            if (source == null) continue;
            // the bottom part of the source that scales to heights[i] rows
            int srcWidth = source.getWidth(), srcHeight = source.getHeight();
            // heights[i] output rows map back to heights[i] * srcWidth / width source rows, taken
            // from the bottom. The max(0, …) below keeps the rectangle from starting above the top
            // when rounding overshoots.
            int srcTop = srcHeight - Math.round(heights[i] * srcWidth / (float) width);
            canvas.drawBitmap(source, new Rect(0, Math.max(0, srcTop), srcWidth, srcHeight),
                    new Rect(0, top, width, top + heights[i]), paint);
            top += heights[i];
            // Freeing each source before decoding the next keeps at most one full picture in
            // memory besides the result.
            clean();
        }
        return result;
    }

    /** Frees the picture being read. */
    public void clean() {
        if (source != null) {
            source.recycle();
            source = null;
        }
    }
}
