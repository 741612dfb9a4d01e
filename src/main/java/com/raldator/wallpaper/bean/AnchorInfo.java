/*
 * Records a view's on-screen position and size and carries them between screens as a Parcelable.
 * The parcel methods write and read the four ints in the same order.
 */
package com.raldator.wallpaper.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Where the tapped cell lies on screen, for the preview's enter transition.
 */
public class AnchorInfo implements Parcelable {
    public final int x, y, width, height;

    private AnchorInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static AnchorInfo newInstance(View view) {
        int[] location = new int[2];
        // Fills x and then y in screen pixels. Width and height are 0 for a view not yet laid out.
        view.getLocationOnScreen(location);
        return new AnchorInfo(location[0], location[1], view.getWidth(), view.getHeight());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<AnchorInfo> CREATOR = new Creator<AnchorInfo>() {
        @Override
        public AnchorInfo createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads follow the write order: x, y,
            // width, height.
            return new AnchorInfo(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public AnchorInfo[] newArray(int size) {
            return new AnchorInfo[size];
        }
    };
}
