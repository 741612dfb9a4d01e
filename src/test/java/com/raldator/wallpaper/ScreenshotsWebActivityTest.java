package com.raldator.wallpaper;

import static com.raldator.wallpaper.WebTests.click;
import static com.raldator.wallpaper.WebTests.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;

/** Job 12: the served page, text zoom bounds, reload, and the capture start and refusal. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotsWebActivityTest {
    private HttpServer server;
    private String url;
    private ScreenshotsWebActivity activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/page", exchange -> {
            byte[] body = "<html><head><title>Served</title></head><body>text</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
        activity = Robolectric.buildActivity(ScreenshotsWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenshotsWebActivity.class).putExtra("urlstr", url)).setup().get();
        web = activity.mAgentWeb.getWebCreator().getWebView();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Plays the WebView's part: fetches the page it was sent to and reports it loaded. */
    private void pageLoads() throws Exception {
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes());
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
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
        pageLoads();
        assertEquals(url, activity.tv_url.getText().toString());
        assertEquals(View.VISIBLE, shown(R.id.iv_reload));
        assertEquals(View.VISIBLE, shown(R.id.cl_bottom));

        WebSettings settings = web.getSettings();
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

        tap(R.id.iv_reload);
        assertEquals(100, settings.getTextZoom());
        assertEquals(View.GONE, shown(R.id.iv_reload));
    }

    @Test
    public void captureWaitsForThePageAndEndsWhenRefused() throws Exception {
        tap(R.id.tv_start);
        assertEquals(activity.getString(R.string.toast_url_loading), toast());
        assertEquals(View.GONE, shown(R.id.rl_red_stroke));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "about:blank");
        assertEquals(View.GONE, shown(R.id.cl_bottom));

        pageLoads();
        tap(R.id.tv_start);
        assertEquals(View.VISIBLE, shown(R.id.rl_red_stroke));
        assertEquals(View.GONE, shown(R.id.back_icon));
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenshotsWebActivity.REQUEST_MEDIA_PROJECTION, prompt.requestCode);

        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, shown(R.id.rl_red_stroke));
        assertEquals(View.GONE, shown(R.id.cl_end));
        assertEquals(View.VISIBLE, shown(R.id.back_icon));
    }
}
