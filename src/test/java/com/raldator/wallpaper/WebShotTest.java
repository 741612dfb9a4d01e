/*
 * Drives ScreenshotsWebActivity under Robolectric against a page that a JDK HttpServer serves on a
 * free local port. open() starts the server and builds the activity with the page URL in the
 * "urlstr" extra. Robolectric's WebView loads nothing, so pageLoads() fetches the URL the activity
 * asked for and fires the finish and title callbacks itself. Taps go through WebTests.click, which
 * lets posted UI work run before each assert. The frame tests fill synthetic bitmaps whose row y
 * has colour base + y, so the rows that ImageUtils.screenShotBitmap keeps and SewUtils.merge joins
 * can be read back from pixel values.
 */
package com.raldator.wallpaper;

import static com.raldator.wallpaper.WebTests.click;
import static com.raldator.wallpaper.WebTests.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.blankj.utilcode.util.BarUtils;
import com.raldator.wallpaper.util.ImageUtils;
import com.raldator.wallpaper.util.SewUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/** Web long screenshot: the served page, text zoom, reload, capture start and refusal; frames trimmed and stitched. */
@RunWith(RobolectricTestRunner.class)
public class WebShotTest {
    private HttpServer server;
    private String url;
    private ScreenshotsWebActivity activity;
    private WebView web;

    private void open() throws Exception {
        // Port 0 lets the OS pick a free port; the real one is read back from getAddress() when
        // the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html><head><title>Served</title></head><body>text</body></html>".getBytes();
            // The exact body length is sent as the content length before the body is written;
            // close() then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
        // setup() takes the activity through create, start and resume, so its views and AgentWeb
        // exist before the WebView is read.
        activity = Robolectric.buildActivity(ScreenshotsWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenshotsWebActivity.class).putExtra("urlstr", url)).setup().get();
        web = activity.mAgentWeb.getWebCreator().getWebView();
    }

    @After
    public void tearDown() {
        // The frame tests never call open(), so server is still null after them.
        if (server != null) server.stop(0);
    }

    /** Plays the WebView's part: fetches the page it was sent to and reports it loaded. */
    private void pageLoads() throws Exception {
        String html;
        // The page is fetched from the URL the activity handed to the WebView, so the title
        // reported below comes from what the activity actually loaded.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes());
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // indexOf("<title>") + 7 skips the seven-character opening tag, so for this page the
        // reported title is "Served".
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        WebTests.idle(100);
    }

    private void tap(int id) {
        click(activity.findViewById(id));
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void loadsServedPageAndBoundsTextZoom() throws Exception {
        open();
        pageLoads();
        // After the load, tv_url holds the served URL, and iv_reload and cl_bottom are visible.
        assertEquals(url, activity.tv_url.getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.iv_reload));
        assertEquals(View.VISIBLE, shown(R.id.cl_bottom));

        WebSettings settings = web.getSettings();
        // Starting from 130, two taps on iv_toreduce must end at 140 with the max toast, so the
        // zoom stops at that cap rather than reaching 150. Below, iv_increase from 70 likewise
        // stops at the 60 floor.
        settings.setTextZoom(130);
        tap(R.id.iv_toreduce);
        tap(R.id.iv_toreduce);
        assertEquals(140, settings.getTextZoom());
        assertEquals(activity.getString(R.string.toast_size_max), toast());
        settings.setTextZoom(70);
        tap(R.id.iv_increase);
        tap(R.id.iv_increase);
        assertEquals(60, settings.getTextZoom());
        assertEquals(activity.getString(R.string.toast_size_min), toast());

        // Reload puts text zoom back to 100 and hides iv_reload again.
        tap(R.id.iv_reload);
        assertEquals(100, settings.getTextZoom());
        assertEquals(View.GONE, shown(R.id.iv_reload));
    }

    @Test
    public void captureWaitsForThePageAndEndsWhenRefused() throws Exception {
        open();
        // Before any page has loaded, tv_start only shows the loading toast, and the red stroke
        // stays hidden.
        tap(R.id.tv_start);
        assertEquals(activity.getString(R.string.toast_url_loading), toast());
        assertEquals(View.GONE, shown(R.id.rl_red_stroke));
        // A title of "about:blank" counts as no page, so cl_bottom is hidden.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "about:blank");
        assertEquals(View.GONE, shown(R.id.cl_bottom));

        pageLoads();
        // With a page loaded, start shows the red stroke, hides the back icon and asks for a media
        // projection through startActivityForResult with REQUEST_MEDIA_PROJECTION.
        tap(R.id.tv_start);
        assertEquals(View.VISIBLE, shown(R.id.rl_red_stroke));
        assertEquals(View.GONE, shown(R.id.back_icon));
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenshotsWebActivity.REQUEST_MEDIA_PROJECTION, prompt.requestCode);

        // A cancelled projection result ends the capture: the stroke and end panel are hidden and
        // the back icon returns.
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, shown(R.id.rl_red_stroke));
        assertEquals(View.GONE, shown(R.id.cl_end));
        assertEquals(View.VISIBLE, shown(R.id.back_icon));
    }

    // Frames of an 800px screen: the web area lies below the status bar and the 92dp top bar, and
    // above the 72dp bottom bar and a 20px navigation bar.
    private static final int BOTTOM = 800 - 72 - 20;

    /** A screen frame whose row y has colour base + y. */
    private static Bitmap frame(int width, int base) {
        Bitmap b = Bitmap.createBitmap(width, 800, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * 800];
        // i / width is the pixel's row, so each pixel is opaque base + row; with base 0x10000, row
        // 150 is 0xFF010096.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xFF000000 | (base + i / width);
        b.setPixels(pixels, 0, width, 0, 0, width, 800);
        return b;
    }

    private static Bitmap trim(Bitmap frame, int mode, int endHeight) {
        // Every trim passes the status bar height plus 20 as the last argument. Mode 0 and 2 serve
        // for first and last frames, and mode 1 for a middle one.
        return ImageUtils.screenShotBitmap(RuntimeEnvironment.getApplication(), frame, mode, endHeight, BarUtils.getStatusBarHeight() + 20);
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-mdpi")
    public void firstAndLastFramesStitchToSummedHeight() {
        // The mdpi qualifier makes 1dp one pixel, so the 92dp and 72dp bars are 92 and 72 px, and
        // BOTTOM is 708.
        int top = BarUtils.getStatusBarHeight() + 92;
        // With endHeight 50, the last frame keeps only the 50 rows just above BOTTOM.
        Bitmap first = trim(frame(360, 0x10000), 0, 0), last = trim(frame(360, 0x20000), 2, 50);
        // A first frame keeps screen rows top to BOTTOM - 1.
        assertEquals(BOTTOM - top, first.getHeight());
        Bitmap merged = SewUtils.merge(first, last);
        assertEquals(360, merged.getWidth());
        assertEquals(BOTTOM - top + 50, merged.getHeight());
        // Merged row 0 is screen row top of the first frame, and merged row BOTTOM - top is screen
        // row BOTTOM - 50 of the last, so the pieces join with no overlap or gap.
        assertEquals(0xFF010000 + top, merged.getPixel(5, 0));
        assertEquals(0xFF010000 + BOTTOM - 1, merged.getPixel(359, BOTTOM - top - 1));
        assertEquals(0xFF020000 + BOTTOM - 50, merged.getPixel(0, BOTTOM - top));
        assertEquals(0xFF020000 + BOTTOM - 1, merged.getPixel(359, BOTTOM - top + 49));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp-mdpi")
    public void middleFrameIsTheScrolledStripAtScreenWidth() {
        int top = BarUtils.getStatusBarHeight() + 92;
        // 8 columns of reader row padding widen the frame past the screen
        Bitmap middle = trim(frame(368, 0x30000), 1, 0);
        // The frame is 368 wide, yet the result is 360, so columns past the screen width are cut.
        assertEquals(360, middle.getWidth());
        // A middle frame drops the first 400 rows of the web area: it starts at screen row top +
        // 400 and ends at BOTTOM.
        assertEquals(BOTTOM - top - 400, middle.getHeight());
        assertEquals(0xFF030000 + top + 400, middle.getPixel(0, 0));
        // a stop right on a strip's end (endHeight 0) takes that whole strip
        assertEquals(BOTTOM - top - 400, trim(frame(360, 0x30000), 2, 0).getHeight());
    }
}
