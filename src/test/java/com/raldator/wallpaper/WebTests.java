/*
 * Static helpers that the Robolectric UI tests share: granting storage permissions on the
 * application shadow, advancing the paused main looper in simulated time, tapping a view and
 * reading the latest toast's text.
 */
package com.raldator.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldator.wallpaper.base.BaseActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Shared steps of the web-shot, crop and viewer tests. */
final class WebTests {
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A user's tap, past the fast-click guard. */
    static void click(View view) {
        // BaseActivity keeps the last click time in a static field, and zeroing it makes every tap
        // look far from the one before.
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        view.performClick();
        // One simulated second runs the delayed posts that a tap schedules before the caller
        // asserts.
        idle(1000);
    }

    /** Text of the latest toast (utilcode's ToastUtils shows it in a custom view). */
    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }
}
