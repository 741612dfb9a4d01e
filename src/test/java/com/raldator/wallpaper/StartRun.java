/*
 * Runs the real launch path with native graphics and writes a screenshot of each step. It resolves
 * the launcher intent from the package manager, builds that activity, agrees to the notice,
 * follows the started intent to MainActivity, and then taps each tab in turn. It reuses
 * StartFlowTest's reset, idle and click so the state and fast-click guard match the suite. shot()
 * draws the decor view into a bitmap and finds the output directory through Robolectric's test
 * config on the class path.
 */
package com.raldator.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Starts the app as Android would: the launcher activity from the manifest, the first-run notice
 * agreed to, on to MainActivity and its tabs; each screen is written to target/start-*.png.
 * Not a suite test (no "Test" suffix): mvn -q -o test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

    @Test
    public void startToMainScreen() throws Exception {
        StartFlowTest.reset();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("launcher activity in the manifest", launch);
        // The class comes from the manifest's launcher entry rather than a fixed name, so whatever
        // the manifest launches is what runs; asSubclass throws if that class is not an Activity.
        Activity splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        StartFlowTest.idle(0);
        shot(splash, "1-notice");
        StartFlowTest.click(splash, R.id.tvKnow);
        // The same 1500 ms delay StartFlowTest waits before MainActivity is started.
        StartFlowTest.idle(1500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        StartFlowTest.idle(0);
        ViewGroup tabs = main.findViewById(R.id.tabbar);
        // Each tab-bar child is clicked in order, giving files start-2-main-tab1.png,
        // start-2-main-tab2.png and so on.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).performClick();
            StartFlowTest.idle(0);
            shot(main, "2-main-tab" + (i + 1));
        }
    }

    private static void shot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A zero size means the window was never laid out, and createBitmap rejects a zero width
        // or height.
        assertTrue("laid out", decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // the build dir in use (target/ by default), where build-res.sh wrote resources.ap_
        Properties config = new Properties();
        // A missing properties resource gives a null stream, and load then throws a
        // NullPointerException.
        try (InputStream in = StartRun.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // The output lands next to the resources file named by android_resource_apk, as "start-" +
        // name + ".png".
        File out = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "start-" + name + ".png");
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect; compress returns false
            // on failure.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, os));
        }
        System.out.println("StartRun: " + activity.getClass().getSimpleName() + " -> " + out);
    }
}
