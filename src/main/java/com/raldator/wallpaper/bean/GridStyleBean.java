/*
 * Plain mutable holder for one grid cut choice: icon resource, cell counts, corner rounding and
 * crop ratio.
 */
package com.raldator.wallpaper.bean;

/**
 * One grid layout of the grid cut: numX by numY cells, round corners or not, and the crop ratio
 * (width / height).
 */
public class GridStyleBean {
    public int iconRes;
    public int numX;
    public int numY;
    public boolean isRound;
    public float aspectRatio;
}
