/*
 * Tests the app start through SplashActivity with its first-run notice and permission request, the
 * splash ad shown when the app returns from the background, and that NewsFragment shows a
 * WaitDialog. It also holds static helpers that the other test classes reuse. reset() clears the
 * static fields and stored preferences that would otherwise leak between tests. find() searches
 * the topmost content layer first so dialog views win over the screen. click() clears the
 * fast-click guard before each tap and then drains the looper, and toast() reads either a
 * custom-view toast or a plain one.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.base.BaseActivity;
import com.raldator.wallpaper.fragment.NewsFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.WaitDialog;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The start and first-run notice, the splash ad over the running app, and NewsFragment. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Statics outlive a test (SPUtils' cached settings too); no recent tap for the fast-click guard. */
    static void reset() {
        noRecentTap();
        app.isOldUpdate = false;
        DialogUtil.isAnylayer = false;
        // clear(true) commits at once, so the next test starts with no stored settings.
        SPUtils.getInstance().clear(true);
    }

    private static void noRecentTap() {
        try {
            // lastClickTime is a private static field, hence setAccessible and a null target. A
            // rename turns into an AssertionError that fails the test.
            Field last = BaseActivity.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            // Zero puts the last tap at the epoch, far enough back for any interval check against
            // the current time.
            last.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view with this id in the topmost layer (dialogs lie over the screen). */
    static <V extends View> V find(Activity activity, int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Children added later, such as dialog layers, lie above earlier ones, so the search goes
        // from the last child down and returns the first match; null when no layer has the id.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            V view = content.getChildAt(i).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    /** A user's tap, long after the last one (the fast-click guard reads the real clock). */
    static void click(Activity activity, int id) {
        noRecentTap();
        // performClick returns true only when a click listener ran, so a view without a listener
        // fails here; a missing view fails with a NullPointerException.
        assertTrue(find(activity, id).performClick());
        idle(0);
    }

    /** The latest toast's text (utilcode's ToastUtils shows it in a view of its own). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast may be missing or carry no view; then the shadow's recorded text is used instead
        // of the message view.
        TextView text = toast == null || toast.getView() == null ? null : toast.getView().findViewById(android.R.id.message);
        return text == null ? ShadowToast.getTextOfLatestToast() : text.getText().toString();
    }

    static String next(Activity activity) {
        // Throws if the activity started nothing, which the tests use as an implicit assertion.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Before
    public void setUp() {
        reset();
    }

    private SplashActivity startSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(0);
        return splash;
    }

    @Test
    public void firstStartShowsNoticeAndAgreeingReachesMain() {
        SplashActivity splash = startSplash();
        assertNotNull("notice", find(splash, R.id.tv_tips_1));
        // Agreeing stores the current version under "app_version" and marks the app initialised;
        // 1500 ms later MainActivity is started and the splash finishes.
        click(splash, R.id.tvKnow);
        assertEquals(AppUtils.getAppVersionName(), PreferenceUtil.getString("app_version", ""));
        assertTrue(app.getInstance().isInit);
        idle(1500);
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withThePermissionRequestOnTheNoticeAsksThenGoesOn() {
        // With this parameter set to "true", agreeing to the notice first requests permissions
        // instead of going straight on.
        BFYConfig.setOtherParams("isApplyInitPermission", "true");
        SplashActivity splash = startSplash();
        assertEquals(View.VISIBLE, find(splash, R.id.tv_tips_1).getVisibility());
        click(splash, R.id.tvKnow);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(1315, request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // One grant result per requested permission (0 is PERMISSION_GRANTED); the array assumes
        // three were requested.
        splash.onRequestPermissionsResult(1315, request.requestedPermissions, new int[]{0, 0, 0});
        assertTrue(PreferenceUtil.getBoolean("PhoneState", false));
        idle(1500);
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void refusingTwiceClosesTheSplashAndTheNoticeComesBack() {
        SplashActivity splash = startSplash();
        // The first refusal closes the first notice. A second refusal finishes the splash without
        // starting anything, and because no version was stored, a new splash shows the notice
        // again.
        click(splash, R.id.tvRefuse);
        assertNull("first notice gone", find(splash, R.id.tv_tips_1));
        click(splash, R.id.tvRefuse);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNotNull(find(startSplash(), R.id.tvKnow));
    }

    @Test
    public void secondStartSkipsTheNotice() {
        // A stored version equal to the current one marks the notice as already agreed to.
        PreferenceUtil.put("app_version", AppUtils.getAppVersionName());
        SplashActivity splash = startSplash();
        assertNull(find(splash, R.id.tvKnow));
        idle(1500);
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void comingBackFromTheBackgroundShowsTheSplashAdWhichClosesUnlessInitialised() {
        ActivityController<ContactUsActivity> screen = Robolectric.buildActivity(ContactUsActivity.class).setup();
        // Stopping then restarting the screen simulates a return from the background, which starts
        // SplashAdActivity. Built without the app initialised, that activity finishes during
        // setup.
        screen.pause().stop();
        screen.start();
        assertEquals(SplashAdActivity.class.getName(), next(screen.get()));
        assertTrue(Robolectric.buildActivity(SplashAdActivity.class).setup().get().isFinishing());
    }

    @Test
    public void newsFragmentShowsTheLoadingDialog() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its dialog is already showing when the
        // assertions run.
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
