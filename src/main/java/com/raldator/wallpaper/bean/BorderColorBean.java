/*
 * Pairs a swatch's drawable resource id with the colour value applied as the border.
 */
package com.raldator.wallpaper.bean;

/**
 * A border colour swatch: its preview drawable and the ARGB colour it stands for.
 */
public class BorderColorBean {
    public int res;
    public int color;
}
