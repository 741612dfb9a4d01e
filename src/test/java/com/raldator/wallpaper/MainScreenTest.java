/*
 * Tests MainActivity's tabs and double-back exit, the update badge, the shot tab's launches and
 * permission flow, the settings page, and the three-video VIP task chain. It also tests
 * DialogUtil's permission and update dialogs. StartFlowTest.reset runs before and after every
 * test, so preferences, config and static dialog state do not leak between tests. The idle, toast,
 * click, find and next helpers come from StartFlowTest. callBack appends each confirm or reject to
 * answers, so their order can be asserted as one string.
 */
package com.raldator.wallpaper;

import static com.raldator.wallpaper.StartFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bfy.adlibrary.BFYAdMethod;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/** The main screen and shot tab, the VIP task chain, settings, setPermission and set_update. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private MainActivity main;
    private final StringBuilder answers = new StringBuilder();
    /**
     * Records "yes " on confirm and "no " on rejection.
     */
    private final OnClickCallBack callBack = new OnClickCallBack() {
        public void OnConfirm() {
            answers.append("yes ");
        }

        public void OnRejection() {
            answers.append("no ");
        }
    };

    @Before
    @After
    public void reset() {
        StartFlowTest.reset();
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
    }

    private View tab(int index) {
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(index).performClick();
        idle(0);
        // The tab's fragment is read by index, so indices must match the tab bar's children.
        return main.getFragments().get(index).requireView();
    }

    @Test
    public void theFourTabsSwitchAndBackTwiceLeaves() throws Exception {
        start();
        // Ends on tab 0, so every tab, home included, is visited and its index stored as
        // "main_position".
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(i);
            for (int j = 0; j < 4; j++) assertEquals(i == j, main.getFragments().get(j).isVisible());
            assertEquals(i, PreferenceUtil.getInt("main_position", -1));
        }
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exist_app), toast());
        Thread.sleep(1100); // the rule reads the real clock
        // More than a second after the first press, this press counts as a new first press.
        main.onBackPressed();
        assertFalse("too slow: a toast again", main.isFinishing());
        // Right after the previous press, this one falls inside the window and closes the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateBadgeWinsOverThePrivacyDot() {
        BFYConfig.setOtherParams("PrivacyPolicy", "2");
        // "999" is above the app's version, so an update is offered and its badge takes the place
        // of the privacy dot.
        BFYConfig.setUpdate("999", Enum.ShowUpdateType.ShowUpdateTypeNormal);
        start();
        assertEquals(View.VISIBLE, main.iv_new_update.getVisibility());
        assertEquals(View.INVISIBLE, main.iv_point.getVisibility());
        assertEquals(View.VISIBLE, tab(3).findViewById(R.id.iv_new_update).getVisibility());
    }

    @Test
    public void shotTabOpensTheWebShotItsTipAndThePickerAfterThePermission() {
        start();
        tab(1);
        ((EditText) main.findViewById(R.id.et_url)).setText("example.com");
        click(main, R.id.tv_start);
        assertEquals("http://example.com", shadowOf(main).getNextStartedActivity().getStringExtra("urlstr"));
        click(main, R.id.tv_tip);
        assertEquals(ScreenshotsTipActivity.class.getName(), next(main));
        // Without storage access, cutting first shows an explanation dialog; tvKnow then requests
        // access with code 99.
        click(main, R.id.tv_cut);
        assertEquals("存储权限：获取本地图片进行图片处理！", ((TextView) find(main, R.id.tvContent)).getText().toString());
        click(main, R.id.tvKnow);
        assertEquals(99, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(99, STORAGE, new int[]{0, 0});
        // A grant for code 99 opens the picker in mode 2.
        assertEquals(2, shadowOf(main).getNextStartedActivity().getIntExtra(PhotoPickerActivity.PARAM_MODE, 0));
        // A denial for code 98 shows the splicing toast instead of opening anything.
        main.onRequestPermissionsResult(98, STORAGE, new int[]{-1, -1});
        assertEquals("台词拼接需要存储权限！", toast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(main, R.id.tv_splice);
        // With access already granted, splicing opens the picker for a result in mode 1.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(1, picker.getIntExtra(PhotoPickerActivity.PARAM_MODE, 0));
        // the selection confirmed in the picker's preview comes back and goes on to splicing
        ArrayList<String> selection = new ArrayList<>(Arrays.asList("/a.png", "/b.png"));
        // The returned selection is forwarded unchanged to LineSplicingActivity.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION, selection));
        Intent splice = shadowOf(main).getNextStartedActivity();
        assertEquals(LineSplicingActivity.class.getName(), splice.getComponent().getClassName());
        assertEquals(selection, splice.getStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT_SELECTION));
    }

    @Test
    public void settingsUpdateCheckPrivacyLinksScreensAndHiddenVersion() {
        BFYConfig.setOtherParams("PrivacyPolicy", "2");
        // The privacy link is a local file URL, so opening it needs no network.
        BFYConfig.setUrl(Enum.UrlType.UrlTypePrivacy, "file:///privacy.html");
        start();
        View page = tab(3);
        click(main, R.id.push_update);
        assertEquals(main.getString(R.string.toast_latest_version), toast());
        // A "PrivacyPolicy" value of "2" that has not yet been stored shows the settings dot.
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_point).getVisibility());
        click(main, R.id.push_privacy);
        // Opening the privacy page stores the new value, which clears the dot here and on the main
        // screen.
        assertEquals("2", PreferenceUtil.getString("PrivacyPolicy", "0"));
        assertEquals(View.GONE, page.findViewById(R.id.iv_point).getVisibility());
        assertEquals("event 1 reached the main screen", View.GONE, main.iv_point.getVisibility());
        assertEquals("file:///privacy.html", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.push_contact);
        assertEquals(ContactUsActivity.class.getName(), next(main));
        click(main, R.id.push_attention);
        assertEquals(AttentionActivity.class.getName(), next(main));
        View label = page.findViewById(R.id.tvVersionCode);
        // Five taps leave the version label hidden; the sixth shows it.
        for (int i = 0; i < 5; i++) main.findViewById(R.id.csl_main).performClick();
        assertEquals(View.INVISIBLE, label.getVisibility());
        main.findViewById(R.id.csl_main).performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
    }

    @Test
    public void anUpdateResultArrivingAfterTheSettingsLeftIsDropped() {
        start();
        tab(3).findViewById(R.id.push_update).performClick(); // its result comes on a later turn
        // The settings fragment is removed before its update result arrives, so no toast may
        // follow.
        main.getSupportFragmentManager().beginTransaction().remove(main.getFragments().get(3)).commitNow();
        idle(0);
        assertNull(toast());
    }

    /** The task's button, then the video reported watched (only a test can do that). */
    private void watchTask() {
        // The loading dialog must show until the video is reported watched.
        click(main, R.id.btn_get_pro);
        assertTrue("loading", ShadowDialog.getLatestDialog().isShowing());
        // Completes the waiting reward video, which the test can trigger directly.
        BFYAdMethod.finishPendingRewardVideo();
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void threeWatchedVideosGiveVipAndTheHomeTabRefreshes() {
        start();
        View banner = main.findViewById(R.id.cl_home_banner_no_vip);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // "010" is passed as it stands.
        DialogUtil.showStartTaskFirst(main, "010");
        watchTask();
        click(main, R.id.iv_data_error_close); // closing the second task asks once more
        idle(20);
        assertEquals("完成第二个任务", ((TextView) find(main, R.id.tv_sure_title)).getText().toString());
        watchTask();
        assertNotNull("third task", find(main, R.id.iv_data_error_close));
        // Two watched videos are not enough.
        assertFalse(app.getVip());
        watchTask();
        // The third grants VIP, and the home banner for non-VIP users hides at once.
        assertTrue(app.getVip());
        assertEquals(View.GONE, banner.getVisibility());
        click(main, R.id.tvKnow);
        assertNull("vip dialog closed", find(main, R.id.tvKnow));
    }

    @Test
    public void anUnwatchedVideoKeepsTheTaskOpen() {
        start();
        DialogUtil.showStartTaskFirst(main, "010");
        click(main, R.id.btn_get_pro);
        // 4.1 s passes with no video reported, so the task times out with a network error.
        idle(4100);
        assertEquals(main.getString(R.string.net_error), toast());
        // The task button stays, so the user can try again.
        assertNotNull(find(main, R.id.btn_get_pro));
        assertFalse(app.getVip());
    }

    @Test
    public void aTaskGrantedByTheSecondTimeoutIsNotGrantedAgainByTheLateVideo() {
        // The static counter is zeroed so that taps from earlier tests do not count toward the
        // timeouts.
        ReflectionHelpers.setStaticField(DialogUtil.class, "tryCount2", 0);
        start();
        DialogUtil.showStartTaskFirst(main, "010");
        click(main, R.id.btn_get_pro);
        idle(4100);
        assertEquals(main.getString(R.string.net_error), toast());
        click(main, R.id.btn_get_pro);
        idle(4100); // the second timeout lets the user through
        // The video arriving after the task was already passed must not open the next task a
        // second time.
        BFYAdMethod.finishPendingRewardVideo(); // then the late video is watched
        idle(20);
        ViewGroup content = main.findViewById(android.R.id.content);
        int secondTasks = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).findViewById(R.id.iv_data_error_close) != null) secondTasks++;
        }
        // Exactly one layer holds the second task's close button.
        assertEquals(1, secondTasks);
    }

    @Test
    public void permissionIsExplainedOncePerPositionThenAToast() {
        start();
        DialogUtil.setPermission(main, 8, callBack);
        // While a dialog is open, another call adds no second one and no answer.
        DialogUtil.setPermission(main, 88, callBack); // not stacked on the open one
        click(main, R.id.tvNotKnow);
        // Position 8 was refused once, so it now only shows the toast.
        DialogUtil.setPermission(main, 8, callBack);
        assertNull(find(main, R.id.tvContent));
        assertEquals("请到系统设置中开启存储权限！", toast());
        // Position 3 keeps no flag, so its dialog shows and is confirmed both times.
        for (int i = 0; i < 2; i++) { // a position without a flag asks every time
            DialogUtil.setPermission(main, 3, callBack);
            click(main, R.id.tvKnow);
        }
        // One rejection from the first dialog, then the two confirmations; the call for 88 added
        // nothing.
        assertEquals("no yes yes ", answers.toString());
    }

    @Test
    public void forcedUpdateStaysOptionalUpdateCloses() {
        start();
        DialogUtil.set_update(main, true);
        // A forced update hides its cancel icon, and neither that icon nor a tap outside closes
        // the dialog.
        assertEquals(View.INVISIBLE, find(main, R.id.iv_cancle).getVisibility());
        click(main, R.id.iv_cancle);
        click(main, R.id.btn_update);
        outside();
        assertNotNull("still open", find(main, R.id.btn_update));
        // The update button opens the app's store page while the dialog stays up.
        assertEquals("market://details?id=com.raldator.wallpaper", shadowOf(main).getNextStartedActivity().getDataString());
        // A new activity gives a screen without the forced dialog on it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogUtil.set_update(main, false);
        click(main, R.id.iv_cancle);
        // An optional update closes on cancel.
        assertNull(find(main, R.id.btn_update));
        DialogUtil.set_update(main, false);
        outside();
        // An optional update also closes on a tap outside.
        assertNull(find(main, R.id.btn_update));
    }

    /** A tap beside the topmost layer's content. */
    private void outside() {
        ViewGroup content = main.findViewById(android.R.id.content);
        // The last child of the content view is the most recently added layer; clicking its root
        // stands in for a tap beside its content.
        content.getChildAt(content.getChildCount() - 1).performClick();
    }
}
