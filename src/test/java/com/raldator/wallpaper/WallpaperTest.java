/*
 * Tests the wallpaper screens: the home and free tabs of MainActivity, the image list and detail
 * pager, the ranking gallery, and the paths that save a picture behind a reward video. A local
 * HttpServer answers any /pics/ path with the text "picture <path>", so a saved file can be
 * checked byte for byte. VIP is granted by storing a future vipEndTime and posting
 * MessageEvent(0), after which the screens show more items and drop their upgrade prompts. The
 * fixed screen qualifier keeps the layout constant for the asserted child counts.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bfy.adlibrary.BFYAdMethod;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.jpeng.jptabbar.JPTabBar;
import com.ms.banner.Banner;
import com.raldator.wallpaper.util.DateUtil;
import com.raldator.wallpaper.util.DialogUtil;
import com.raldator.wallpaper.util.MessageEvent;
import com.raldator.zh.bafenyilib.config.BFYConfig;
import com.raldator.zh.bafenyilib.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Home and free tabs, image list, image detail, ranking and saving a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class WallpaperTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // This clear() has no argument, unlike StartFlowTest.reset(), which passes true.
        SPUtils.getInstance().clear(); // utilcode keeps its preferences across tests
        // Loads from the app's fixed picture server go to a closed local port, never out (kept set:
        // Glide may still be loading after a test ends).
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // Port 0 lets the system choose a free port; base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pics/", ex -> {
            // For /pics/2.jpg the body is "picture /pics/2.jpg", the content checked in the saved
            // file later.
            byte[] body = ("picture " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/";
    }

    @After
    public void tearDown() {
        // Stops at once without waiting for open exchanges.
        server.stop(0);
    }

    private static void idle() {
        // Runs only what is due now; the simulated clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** VIP as the task chain grants it: an end time 30 days ahead. */
    private static void becomeVip() {
        // 2592000000 ms = 30 × 24 × 3600 × 1000, stored in the date-string form DateUtil produces.
        SPUtils.getInstance().put("vipEndTime", DateUtil.timeStamp2Date(System.currentTimeMillis() + 2592000000L));
    }

    /** A tap on a view that drops taps within 500 ms of the last one. */
    private static void tap(View view) throws InterruptedException {
        // The guard compares against the real clock, so 600 ms of real sleep clears its 500 ms
        // window; StartFlowTest instead resets the field.
        Thread.sleep(600);
        view.performClick();
        idle();
    }

    private static ViewPager pager(ImageDetailActivity detail) {
        // The Banner's first child is the ViewPager that holds the pages.
        return (ViewPager) ((Banner) detail.findViewById(R.id.banner_view)).getChildAt(0);
    }

    private static boolean adIcon(TextView tv_download) {
        // Element 0 of the relative compound drawables is the start drawable, present while
        // downloading still needs an ad.
        return tv_download.getCompoundDrawablesRelative()[0] != null;
    }

    /** Waits for save_img to write a file ending in name, and returns how many there are. */
    private static File[] awaitSaved(String name, int count) throws InterruptedException {
        File dir = new File(Environment.getExternalStorageDirectory(), AppUtils.getAppName());
        // Polls at most 100 times, 50 ms apart (about 5 s of real time), idling the main looper
        // each round. Saved files end in "_" + name, and count lets a second save of the same
        // picture be awaited. The return after fail is never reached.
        for (int i = 0; i < 100; i++) {
            idle();
            File[] files = dir.listFiles((d, n) -> n.endsWith("_" + name));
            if (files != null && files.length >= count) return files;
            Thread.sleep(50);
        }
        fail("no saved " + name);
        return null;
    }

    private ImageDetailActivity detail(Intent intent) {
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    @Test
    public void homeHeaderOpensRankingAndVipBannerOpensList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cl_home_banner_no_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.home_banner_vip_first).getVisibility());
        main.findViewById(R.id.tv_ranking_third).performClick();
        Intent ranking = shadowOf(main).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), ranking.getComponent().getClassName());
        // tv_ranking_third opens RankingActivity with that header's title.
        assertEquals("D音爆款", ranking.getStringExtra("title"));

        becomeVip();
        // MessageEvent(0) makes the open screens re-read the VIP state written just before.
        EventBus.getDefault().post(new MessageEvent(0));
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.cl_home_banner_no_vip).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iv_free_up_vip_home).getVisibility());
        main.findViewById(R.id.home_banner_vip_second).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("热门壁纸", list.getStringExtra("title"));
        assertEquals("热门壁纸/", list.getStringExtra("addr"));
    }

    @Test
    public void freeTabShowsFourCellsAndTapOpensDetailOnThatPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((JPTabBar) main.findViewById(R.id.tabbar)).getChildAt(2).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.rv_free_img);
        assertEquals(4, grid.getChildCount());
        grid.getChildAt(3).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The detail opens on the tapped cell: four pages, current item 3, type 1.
        assertEquals(1, intent.getIntExtra("type", -1));
        assertTrue(intent.getStringExtra("addr").endsWith("/限时免费/"));

        ImageDetailActivity detail = detail(intent);
        assertEquals(4, pager(detail).getAdapter().getCount());
        assertEquals(3, pager(detail).getCurrentItem());
    }

    @Test
    public void imageListOpensDetailWithSixPagesUntilVipThenTen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
                .putExtra("title", "精选壁纸").putExtra("addr", base);
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class, start).setup().get();
        assertEquals("精选壁纸", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = list.findViewById(R.id.rv_img);
        // Without VIP the list shows six cells, and the tapped index 5 becomes the pager's current
        // item.
        assertEquals(6, grid.getChildCount());
        grid.getChildAt(5).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(base, intent.getStringExtra("addr"));

        ImageDetailActivity detail = detail(intent);
        assertEquals(6, pager(detail).getAdapter().getCount());
        assertEquals(5, pager(detail).getCurrentItem());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.cl_up_vip).getVisibility());
        assertTrue(adIcon(detail.findViewById(R.id.tv_download)));

        becomeVip();
        EventBus.getDefault().post(new MessageEvent(0));
        idle();
        // After VIP the open pager, the list's adapter and a freshly built detail all grow to ten
        // items.
        assertEquals(10, pager(detail).getAdapter().getCount());
        assertEquals(View.GONE, detail.findViewById(R.id.cl_up_vip).getVisibility());
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals(10, pager(detail(intent)).getAdapter().getCount());
    }

    private static void select(RecyclerView gallery, int position) {
        gallery.smoothScrollToPosition(position);
        // A smooth scroll takes time, so ten 500 ms steps advance 5 s of simulated time for it to
        // settle.
        for (int i = 0; i < 10; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void rankingPromptsFromTheFifthPictureUnlessVip() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class).putExtra("title", "杂志馆");
        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, start).setup().get();
        idle();
        RecyclerView gallery = ranking.findViewById(R.id.rv_img);
        TextView position = ranking.findViewById(R.id.tv_position);
        View upVip = ranking.findViewById(R.id.tv_up_vip);
        // Five pictures before VIP. The label shows the position counted from 1, so index 3 shows
        // 4. At index 4, the fifth picture, the upgrade prompt replaces the label.
        assertEquals(5, gallery.getAdapter().getItemCount());
        assertEquals("第1张", position.getText().toString());
        select(gallery, 3);
        assertEquals("第4张", position.getText().toString());
        assertEquals(View.GONE, upVip.getVisibility());
        select(gallery, 4);
        assertEquals(View.VISIBLE, upVip.getVisibility());
        assertEquals(View.GONE, position.getVisibility());

        becomeVip();
        EventBus.getDefault().post(new MessageEvent(0));
        idle();
        assertEquals(10, gallery.getAdapter().getItemCount());
        select(gallery, 6);
        assertEquals("第7张", position.getText().toString());
        assertEquals(View.GONE, upVip.getVisibility());
    }

    @Test
    public void detailDownloadAsksAnAdOncePerPictureAndSavesIt() throws Exception {
        // With write permission granted, the download goes on to the ad instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageDetailActivity detail = detail(new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("addr", base).putExtra("position", 1));
        TextView download = detail.findViewById(R.id.tv_download);
        tap(detail.findViewById(R.id.rtl_download));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // The URL is not yet in the AD_image preference: it is recorded only once the video is
        // finished. Saving then removes the ad icon.
        assertFalse(PreferenceUtil.getString("AD_image", "").contains(base + "2.jpg"));
        BFYAdMethod.finishPendingRewardVideo();
        File saved = awaitSaved("2.jpg", 1)[0];
        assertEquals("picture /pics/2.jpg", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertTrue(PreferenceUtil.getString("AD_image", "").contains(base + "2.jpg"));
        assertFalse(adIcon(download));

        // The same picture again: no ad this time.
        tap(detail.findViewById(R.id.rtl_download));
        awaitSaved("2.jpg", 2);
        // Another picture is still behind the ad.
        pager(detail).setCurrentItem(2);
        idle();
        assertTrue(adIcon(download));
    }

    @Test
    public void saveImageAdSavesAfterTheWatchedVideoOrAtOnceWithoutAds() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
                .putExtra("title", "").putExtra("addr", base);
        ImageListActivity host = Robolectric.buildActivity(ImageListActivity.class, start).setup().get();
        // The dialog's rl_bottom starts the video. After the video is finished the picture is
        // saved and the dialog's views are removed.
        DialogUtil.save_image_ad(host, base + "7.jpg");
        idle();
        tap(host.getWindow().getDecorView().findViewById(R.id.rl_bottom));
        BFYAdMethod.finishPendingRewardVideo();
        awaitSaved("7.jpg", 1);
        assertNull(host.getWindow().getDecorView().findViewById(R.id.rl_bottom));

        // With ads switched off, save_image_ad saves at once with no tap.
        BFYConfig.setAdState(false, false);
        DialogUtil.save_image_ad(host, base + "8.jpg");
        awaitSaved("8.jpg", 1);
    }

    @Test
    public void aDeniedStoragePermissionStartsNoAdOrDownload() {
        ImageDetailActivity detail = detail(new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra("addr", base).putExtra("position", 1));
        // The denial (-1 is PERMISSION_DENIED) for this request code must start neither the ad tip
        // nor a download.
        detail.onRequestPermissionsResult(196, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        idle();
        assertNull("no ad tip", StartFlowTest.find(detail, R.id.iv_rote));
    }

    @Test
    public void aFailedAdFreesTheSaveDialogAndAFallbackRewardIsNotGivenTwice() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
                .putExtra("title", "").putExtra("addr", base);
        ImageListActivity host = Robolectric.buildActivity(ImageListActivity.class, start).setup().get();
        DialogUtil.save_image_ad(host, base + "7.jpg");
        idle();
        // The ad fails to load here, and the loading dialog must be hidden instead of left over
        // the screen.
        tap(host.getWindow().getDecorView().findViewById(R.id.rl_bottom)); // the ad fails to load
        assertFalse("loading hidden", ShadowDialog.getLatestDialog().isShowing());

        // tryCount2 is static and would carry counts over from earlier calls, so it is reset
        // before the two timed tries.
        ReflectionHelpers.setStaticField(DialogUtil.class, "tryCount2", 0);
        int[] rewards = {0};
        // Each try idles 4100 ms of simulated time. Only the second timeout runs the reward, so
        // the counter ends at 1.
        for (int i = 0; i < 2; i++) { // two timeouts: the second one lets the user through
            DialogUtil.showRewardVideoAd(host, 0, () -> rewards[0]++);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        }
        assertEquals(1, rewards[0]);
        // A video that finishes after its timeout already ran the reward must not run it again;
        // the count stays 1.
        BFYAdMethod.finishPendingRewardVideo(); // the late video of the second try, watched
        idle();
        assertEquals(1, rewards[0]);
    }
}
