package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.util.DialogUtil;
import com.blankj.utilcode.util.SPUtils;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Job 1 (start with its first-run notice) and job 15 (splash ad over the running app). */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** No recent tap for the fast-click guard. */
    static void clearFastClick() {
        try {
            Field last = BaseActivity.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Statics outlive a test, SPUtils' cached settings too. */
    static void reset() {
        clearFastClick();
        app.isOldUpdate = false;
        DialogUtil.isAnylayer = false;
        SPUtils.getInstance().clear(true);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A tap as a user makes it, long after the last one (the fast-click guard reads the real clock). */
    static void click(android.app.Activity activity, int id) {
        clearFastClick();
        View view = find(activity, id);
        assertNotNull("view on screen", view);
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view in the topmost layer (dialogs lie over the screen) that has it. */
    static <V extends View> V find(android.app.Activity activity, int id) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            V view = content.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** The latest toast's text (utilcode's ToastUtils shows it in a view of its own). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        TextView text = toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    @Before
    public void setUp() {
        reset();
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void firstStartShowsNoticeAndAgreeingReachesMain() {
        SplashActivity splash = startSplash();
        assertNotNull("notice shown", splash.findViewById(R.id.tv_tips_1));
        click(splash, R.id.tvKnow);
        assertEquals(AppUtils.getAppVersionName(), PreferenceUtil.getString("app_version", ""));
        assertTrue(app.getInstance().isInit);
        idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusingTwiceClosesTheSplashAndTheNoticeComesBack() {
        SplashActivity splash = startSplash();
        click(splash, R.id.tvRefuse);
        assertNull("first notice gone", splash.findViewById(R.id.tv_tips_1));
        click(splash, R.id.tvRefuse);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("", PreferenceUtil.getString("app_version", ""));
        assertNotNull(startSplash().findViewById(R.id.tvKnow));
    }

    @Test
    public void refusingThenAgreingGoesOn() {
        SplashActivity splash = startSplash();
        click(splash, R.id.tvRefuse);
        click(splash, R.id.tvKnow);
        idle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondStartSkipsTheNotice() {
        PreferenceUtil.put("app_version", AppUtils.getAppVersionName());
        SplashActivity splash = startSplash();
        assertNull(splash.findViewById(R.id.tvKnow));
        idle(1500);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashAdClosesWhenNotInitialisedAndAfterTheAdWhenItIs() {
        app.getInstance().isInit = false;
        assertTrue(Robolectric.buildActivity(SplashAdActivity.class).setup().get().isFinishing());
        app.getInstance().isInit = true;
        assertTrue(Robolectric.buildActivity(SplashAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void comingBackFromTheBackgroundStartsTheSplashAd() {
        ActivityController<ContactUsActivity> screen = Robolectric.buildActivity(ContactUsActivity.class).setup();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
        screen.pause().stop();
        screen.start();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashAdActivity.class.getName(), next.getComponent().getClassName());
    }
}
