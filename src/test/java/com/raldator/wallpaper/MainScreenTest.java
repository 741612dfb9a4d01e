package com.raldator.wallpaper;

import static com.raldator.wallpaper.StartFlowTest.click;
import static com.raldator.wallpaper.StartFlowTest.idle;
import static com.raldator.wallpaper.StartFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 2: the main screen, its four tabs, back, badges, and the shot tab's tool entries. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        StartFlowTest.reset();
    }

    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return main;
    }


    @Test
    public void theFourTabsSwitch() {
        MainActivity main = startMain();
        List<Fragment> tabs = main.getFragments();
        assertTrue(tabs.get(0).isVisible());
        android.view.ViewGroup bar = main.findViewById(R.id.tabbar);
        for (int i : new int[]{1, 2, 3, 0}) {
            bar.getChildAt(i).performClick();
            idle(0);
            for (int j = 0; j < 4; j++) assertEquals("tab " + j + " after " + i, i == j, tabs.get(j).isVisible());
            assertEquals(i, PreferenceUtil.getInt("main_position", -1));
        }
    }

    @Test
    public void backTwiceWithinASecondLeaves() throws Exception {
        MainActivity main = startMain();
        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_exist_app), toast());
        Thread.sleep(1100); // the rule reads the real clock
        main.onBackPressed();
        assertFalse("too slow: a toast again", main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateBadgeHidesThePrivacyDot() {
        BFYConfig.setOtherParams("PrivacyPolicy", "2");
        MainActivity plain = startMain();
        assertEquals(View.VISIBLE, plain.findViewById(R.id.iv_point).getVisibility());
        EventBus.getDefault().post(new MessageEvent(1));
        assertEquals(View.GONE, plain.findViewById(R.id.iv_point).getVisibility());

        BFYConfig.setUpdate("999", Enum.ShowUpdateType.ShowUpdateTypeNormal);
        MainActivity main = startMain();
        assertTrue(app.isOldUpdate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_update).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_point).getVisibility());
    }

    @Test
    public void permissionResultsOpenThePickerInCutOrSpliceMode() {
        MainActivity main = startMain();
        main.onRequestPermissionsResult(99, STORAGE, new int[]{0, 0});
        Intent cut = shadowOf(main).getNextStartedActivity();
        assertEquals(2, cut.getIntExtra(PhotoPickerActivity.PARAM_MODE, 0));
        main.onRequestPermissionsResult(98, STORAGE, new int[]{0, 0});
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(PhotoPickerActivity.PARAM_MODE, 0));
        main.onRequestPermissionsResult(98, STORAGE, new int[]{-1, -1});
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("台词拼接需要存储权限！", toast());
    }

    @Test
    public void shotTabOpensTheWebShotItsTipAndAsksForStorage() {
        MainActivity main = startMain();
        ((android.view.ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(1).performClick();
        idle(0);
        ((EditText) main.findViewById(R.id.et_url)).setText("example.com");
        click(main, R.id.tv_start);
        assertEquals("http://example.com", shadowOf(main).getNextStartedActivity().getStringExtra("urlstr"));
        click(main, R.id.tv_tip);
        assertEquals(ScreenshotsTipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.tv_cut);
        assertEquals("存储权限：获取本地图片进行图片处理！", ((TextView) main.findViewById(R.id.tvContent)).getText().toString());
        click(main, R.id.tvKnow);
        assertEquals(99, shadowOf(main).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        click(main, R.id.tv_splice);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra(PhotoPickerActivity.PARAM_MODE, 0));
    }
}
