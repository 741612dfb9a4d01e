/*
 * Receives the chosen paths, the original flag and the result code before the picker returns them.
 * Being Parcelable lets it be put in Intent extras.
 */
package com.raldator.wallpaper.view.picker;

import android.content.Context;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Sees the chosen files before the picker returns them; returning false keeps the picker open
 * until the interceptor calls action.proceedResultAndFinish itself.
 */
public interface FileChooseInterceptor extends Parcelable {
    boolean onFileChosen(Context context, ArrayList<String> selection, boolean original, int resultCode, PickerAction action);
}
