/*
 * Builds a dialog in code: one row holding an indeterminate spinner with the message text beside
 * it.
 */
package com.raldator.wallpaper.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog: a spinner with a message.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context, String message) {
        super(context);
        // Back presses and outside taps cannot close it, so whoever shows it must also dismiss it.
        setCancelable(false);
        LinearLayout layout = new LinearLayout(context);
        // LinearLayout defaults to horizontal, so the spinner and text sit side by side, centred
        // vertically.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
