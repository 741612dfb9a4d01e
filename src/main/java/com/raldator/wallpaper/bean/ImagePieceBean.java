/*
 * Wraps one piece's bitmap so that lists of pieces can be split, restyled and laid back together.
 */
package com.raldator.wallpaper.bean;

import android.graphics.Bitmap;

/**
 * One piece of a grid cut.
 */
public class ImagePieceBean {
    public Bitmap bitmap;
}
