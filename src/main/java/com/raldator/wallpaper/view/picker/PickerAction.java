/*
 * An interceptor passes back the final selection, the original flag and the result code it wants
 * returned.
 */
package com.raldator.wallpaper.view.picker;

import java.util.ArrayList;

/**
 * Lets a FileChooseInterceptor finish the picker once it is done with the chosen files.
 */
public interface PickerAction {
    void proceedResultAndFinish(ArrayList<String> selection, boolean original, int resultCode);
}
