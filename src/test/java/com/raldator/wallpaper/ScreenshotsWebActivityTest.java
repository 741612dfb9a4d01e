package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.os.Looper;

import com.raldator.wallpaper.base.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job 12: the web page, its text zoom, reload, and the capture start with its permission. */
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
            byte[] body = "<html><head><title>Served page</title></head><body>text</body></html>".getBytes(StandardCharsets.UTF_8);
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

    /** Plays the WebView's part: fetches the page from the server and reports it loaded. */
    private void pageLoads() throws Exception {
        String html;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        ReflectionHelpers.setStaticField(BaseActivity.class, "lastClickTime", 0L);
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void loadsServedPageAndBoundsTextZoom() throws Exception {
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        pageLoads();
        assertEquals(url, activity.tv_url.getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.iv_reload));
        assertEquals(View.VISIBLE, visibility(R.id.cl_bottom));

        WebSettings settings = web.getSettings();
        settings.setTextZoom(130);
        click(R.id.iv_toreduce);
        assertEquals(140, settings.getTextZoom());
        click(R.id.iv_toreduce);
        assertEquals(140, settings.getTextZoom());
        assertEquals(activity.getString(R.string.toast_size_max), ShadowToast.getTextOfLatestToast());

        settings.setTextZoom(70);
        click(R.id.iv_increase);
        assertEquals(60, settings.getTextZoom());
        click(R.id.iv_increase);
        assertEquals(60, settings.getTextZoom());
        assertEquals(activity.getString(R.string.toast_size_min), ShadowToast.getTextOfLatestToast());

        click(R.id.iv_reload);
        assertEquals(100, settings.getTextZoom());
        assertEquals(View.GONE, visibility(R.id.iv_reload));
    }

    @Test
    public void captureWaitsForThePageAndEndsWhenRefused() throws Exception {
        click(R.id.tv_start);
        assertEquals(activity.getString(R.string.toast_url_loading), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(R.id.rl_red_stroke));
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "about:blank");
        assertEquals(View.GONE, visibility(R.id.cl_bottom));

        pageLoads();
        click(R.id.tv_start);
        assertEquals(View.VISIBLE, visibility(R.id.rl_red_stroke));
        assertEquals(View.VISIBLE, visibility(R.id.cl_end));
        assertEquals(View.GONE, visibility(R.id.back_icon));
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(prompt);
        assertEquals(ScreenshotsWebActivity.REQUEST_MEDIA_PROJECTION, prompt.requestCode);

        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, visibility(R.id.rl_red_stroke));
        assertEquals(View.GONE, visibility(R.id.cl_end));
        assertEquals(View.VISIBLE, visibility(R.id.back_icon));
        assertEquals(View.VISIBLE, visibility(R.id.ll_url_show));
    }
}
