/*
 * Joins two bitmaps vertically through the native library "sew", which is loaded once when the
 * class initializes.
 */
package com.raldator.wallpaper.util;

import android.graphics.Bitmap;
import android.util.Log;

public class SewUtils {
    static {
        System.loadLibrary("sew");
    }

    // 拼接
    public static Bitmap merge(Bitmap headBitmap, Bitmap tailBitmap) {
        int samePart = 0;
        Log.e("TAG", "samePart=" + samePart);
        if (tailBitmap.getHeight()-samePart > 0){
            int newHeight = headBitmap.getHeight() + (tailBitmap.getHeight() - samePart);
            // 新的图片，注意高度
            Bitmap newBitmap = Bitmap.createBitmap(headBitmap.getWidth(), newHeight, Bitmap.Config.ARGB_8888);
            merge(newBitmap, headBitmap, tailBitmap, newHeight, headBitmap.getHeight(), tailBitmap.getHeight(), samePart, headBitmap.getWidth());
            // Both inputs are recycled after a successful merge, so callers must use only the
            // returned bitmap; when the tail has no height, the head is returned and nothing is
            // recycled.
            headBitmap.recycle();
            tailBitmap.recycle();
            return newBitmap;
        }else {
            return headBitmap;
        }
    }


    /**
     * @param maxFind    最大搜索偏移量
     * @param stanStart  标准点的起始Y坐标
     * @param stanLength 标准点的高度
     */
    public static native int compare(Bitmap headBitmap, Bitmap tailBitmap, int maxFind, int stanStart, int stanLength);

    public static native void merge(Bitmap newBitmap, Bitmap headBitmap, Bitmap tailBitmap, int newHeight, int headHeight, int tailHeight, int samePart, int width);

}
