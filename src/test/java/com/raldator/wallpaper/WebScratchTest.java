package com.raldator.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.raldator.wallpaper.app.app;
import com.raldator.wallpaper.bean.PhotoRealmBean;
import com.raldator.wallpaper.binder.ImageBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WebScratchTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View d = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888);
        d.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    public void screens() throws Exception {
        ScreenshotsWebActivity w = Robolectric.buildActivity(ScreenshotsWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ScreenshotsWebActivity.class).putExtra("urlstr", "http://127.0.0.1:1/x")).setup().get();
        android.webkit.WebView web = w.mAgentWeb.getWebCreator().getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/x");
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "T");
        shot(w, "web1");
        w.showWebNoticeDialog(w);
        shot(w, "web2");

        Bitmap s = Bitmap.createBitmap(720, 3000, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(s);
        android.graphics.Paint p = new android.graphics.Paint();
        for (int i = 0; i < 30; i++) { p.setColor(0xFF000000 | (i * 0x080402 + 0x204080)); c.drawRect(0, i * 100, 720, i * 100 + 100, p); }
        Bundle bundle = new Bundle();
        bundle.putBinder("bitmap", new ImageBinder(s));
        CropActivity ca = Robolectric.buildActivity(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).putExtras(bundle)).setup().get();
        shot(ca, "crop");

        new File(app.getInstance().getPath()).mkdirs();
        try (FileOutputStream out = new FileOutputStream(app.getInstance().getPath() + "a.jpeg")) { s.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        PhotoRealmBean bean = new PhotoRealmBean(); bean.realmSet$url("a.jpeg");
        PictureLookActivity pl = Robolectric.buildActivity(PictureLookActivity.class, new Intent(RuntimeEnvironment.getApplication(), PictureLookActivity.class)
                .putExtra("MODIFY", false).putExtra("DATA", new Gson().toJson(List.of(bean, bean)))).setup().get();
        shot(pl, "look");
    }
}
