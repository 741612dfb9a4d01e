package com.raldator.wallpaper;

import static com.raldator.wallpaper.StartFlowTest.click;
import static com.raldator.wallpaper.StartFlowTest.idle;
import static com.raldator.wallpaper.StartFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.raldator.wallpaper.app.app;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.Enum;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        StartFlowTest.reset();
    }

    private static View settings(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.tabbar)).getChildAt(3).performClick();
        idle(0);
        return main.getFragments().get(3).requireView();
    }

    @Test
    public void updateCheckAnswersLatestVersionWithNoUpdatePending() {
        MainActivity main = MainScreenTest.startMain();
        View page = settings(main);
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_new_update).getVisibility());
        click(main, R.id.push_update);
        assertEquals(main.getString(R.string.toast_latest_version), toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void updateCheckWithAnUpdatePendingOpensTheUpdate() {
        BFYConfig.setUpdate("999", Enum.ShowUpdateType.ShowUpdateTypeNormal);
        MainActivity main = MainScreenTest.startMain();
        shadowOf(main).getNextStartedActivity(); // drop anything the start opened
        View page = settings(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_new_update).getVisibility());
        click(main, R.id.push_update);
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void privacyClearsBothRedDotsAndTheLinksAndScreensOpen() {
        BFYConfig.setOtherParams("PrivacyPolicy", "2");
        BFYConfig.setUrl(Enum.UrlType.UrlTypePrivacy, "file:///privacy.html");
        BFYConfig.setUrl(Enum.UrlType.UrlTypeUserAgreement, "file:///terms.html");
        MainActivity main = MainScreenTest.startMain();
        View page = settings(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_point).getVisibility());
        click(main, R.id.push_privacy);
        assertEquals("2", PreferenceUtil.getString("PrivacyPolicy", "0"));
        assertEquals(View.GONE, page.findViewById(R.id.iv_point).getVisibility());
        assertEquals(View.GONE, main.iv_point.getVisibility());
        assertEquals("file:///privacy.html", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.push_termsofuse);
        assertEquals("file:///terms.html", shadowOf(main).getNextStartedActivity().getDataString());
        click(main, R.id.push_contact);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main, R.id.push_attention);
        assertEquals(AttentionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sixFastTapsShowTheVersion() {
        MainActivity main = MainScreenTest.startMain();
        View label = settings(main).findViewById(R.id.tvVersionCode);
        View root = main.findViewById(R.id.csl_main);
        for (int i = 0; i < 5; i++) root.performClick();
        assertEquals(View.INVISIBLE, label.getVisibility());
        root.performClick();
        assertEquals(View.VISIBLE, label.getVisibility());
        assertTrue(((android.widget.TextView) label).getText().toString().startsWith(main.getString(R.string.version) + " 1.0.0/"));
    }
}
