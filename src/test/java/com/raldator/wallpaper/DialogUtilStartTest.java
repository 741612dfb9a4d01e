package com.raldator.wallpaper;

import static com.raldator.wallpaper.StartFlowTest.click;
import static com.raldator.wallpaper.StartFlowTest.find;
import static com.raldator.wallpaper.StartFlowTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.raldator.wallpaper.fragment.NewsFragment;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.OnClickCallBack;
import com.raldator.wallpaper.util.WaitDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 17's setPermission and set_update, and job 18 (NewsFragment). */
@RunWith(RobolectricTestRunner.class)
public class DialogUtilStartTest {
    private ContactUsActivity screen;
    private final StringBuilder answers = new StringBuilder();
    private final OnClickCallBack callBack = new OnClickCallBack() {
        @Override
        public void OnConfirm() {
            answers.append("yes ");
        }

        @Override
        public void OnRejection() {
            answers.append("no ");
        }
    };

    @Before
    public void setUp() {
        StartFlowTest.reset();
        screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
    }

    @Test
    public void permissionIsExplainedOncePerPositionThenAToast() {
        DialogUtil.setPermission(screen, 8, callBack);
        DialogUtil.setPermission(screen, 88, callBack); // not stacked on the open one
        click(screen, R.id.tvNotKnow);
        assertNull(find(screen, R.id.tvContent));
        DialogUtil.setPermission(screen, 8, callBack);
        assertNull(find(screen, R.id.tvContent));
        assertEquals("请到系统设置中开启存储权限！", toast());
        DialogUtil.setPermission(screen, 88, callBack);
        click(screen, R.id.tvKnow);
        assertEquals("no yes ", answers.toString());
    }

    @Test
    public void aPositionWithoutAFlagAsksEveryTime() {
        for (int i = 0; i < 2; i++) {
            DialogUtil.setPermission(screen, 3, callBack);
            assertNotNull(find(screen, R.id.tvContent));
            click(screen, R.id.tvKnow);
        }
        assertEquals("yes yes ", answers.toString());
    }

    @Test
    public void forcedUpdateCannotBeClosed() {
        DialogUtil.set_update(screen, true);
        assertEquals(View.INVISIBLE, find(screen, R.id.iv_cancle).getVisibility());
        click(screen, R.id.iv_cancle);
        click(screen, R.id.btn_update);
        assertNotNull("still open", find(screen, R.id.btn_update));
        assertEquals("market://details?id=com.raldator.wallpaper", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void optionalUpdateCloses() {
        DialogUtil.set_update(screen, false);
        click(screen, R.id.iv_cancle);
        assertNull(find(screen, R.id.btn_update));
        assertNull(shadowOf(screen).getNextStartedActivity());
        DialogUtil.set_update(screen, false);
        click(screen, R.id.btn_update);
        assertNull(find(screen, R.id.btn_update));
        assertNotNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void newsFragmentShowsTheLoadingDialog() {
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new NewsFragment()).commitNow();
        assertTrue(ShadowDialog.getLatestDialog() instanceof WaitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
