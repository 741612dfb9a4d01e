package com.raldator.wallpaper;

import static com.raldator.wallpaper.StartFlowTest.click;
import static com.raldator.wallpaper.StartFlowTest.find;
import static com.raldator.wallpaper.StartFlowTest.idle;
import static com.raldator.wallpaper.StartFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.bfy.adlibrary.BFYAdMethod;
import com.blankj.utilcode.util.SPUtils;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.util.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: three rewarded-video tasks, then 30 days of VIP for the screens that listen. */
@RunWith(RobolectricTestRunner.class)
public class VipChainTest {

    @Before
    public void setUp() {
        StartFlowTest.reset();
    }

    @After
    public void tearDown() {
        StartFlowTest.reset();
    }

    /** The task's button, then the video reported watched (only a test can do that). */
    private static void watchTask(MainActivity main) {
        click(main, R.id.btn_get_pro);
        assertTrue("loading", ShadowDialog.getLatestDialog().isShowing());
        BFYAdMethod.finishPendingRewardVideo();
        idle(0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void threeWatchedVideosGiveVipAndRefreshTheHomeTab() {
        MainActivity main = MainScreenTest.startMain();
        View banner = main.findViewById(R.id.cl_home_banner_no_vip);
        assertEquals(View.VISIBLE, banner.getVisibility());
        DialogUtil.showStartTaskFirst(main, "010");
        watchTask(main);
        assertNotNull("second task", find(main, R.id.iv_data_error_close));
        watchTask(main);
        assertFalse(app.getVip());
        watchTask(main);
        assertTrue(app.getVip());
        assertTrue(SPUtils.getInstance().getString("vipEndTime").compareTo(com.raldator.wallpaper.util.DateUtil.timeStamp2Date(System.currentTimeMillis() + 29L * 86400000)) > 0);
        assertEquals(View.GONE, banner.getVisibility());
        click(main, R.id.tvKnow);
        assertNull("vip dialog closed", find(main, R.id.tvKnow));
    }

    @Test
    public void anUnwatchedVideoKeepsTheTaskOpen() {
        MainActivity main = MainScreenTest.startMain();
        DialogUtil.showStartTaskFirst(main, "010");
        click(main, R.id.btn_get_pro);
        idle(4100);
        assertEquals(main.getString(R.string.net_error), toast());
        assertNotNull(find(main, R.id.iv_close));
        assertFalse(app.getVip());
    }

    @Test
    public void closingASecondTaskAsksAgainAndGoesOn() {
        MainActivity main = MainScreenTest.startMain();
        DialogUtil.showStartTaskFirst(main, "010");
        watchTask(main);
        click(main, R.id.iv_data_error_close);
        idle(20);
        assertEquals("完成第二个任务", ((TextView) find(main, R.id.tv_sure_title)).getText().toString());
        watchTask(main);
        assertNull(find(main, R.id.tv_sure_title));
        assertNotNull("third task", find(main, R.id.iv_data_error_close));
    }
}
