/*
 * Sets up process-wide services at start-up and answers app-wide questions: whether the user is
 * VIP, whether free uses remain, and where works are saved. onCreate stores the singleton and
 * starts the utility library, the maker's SDK and a Realm database. It then registers a lifecycle
 * watcher that shows a splash ad when the app returns to the foreground. VIP state and the
 * free-use count live in shared preferences, so they survive restarts.
 */
package com.raldator.wallpaper.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.raldator.wallpaper.SplashAdActivity;
import com.raldator.wallpaper.util.DateUtil;
import com.raldator.zh.bafenyilib.BFYMethod;
import com.raldator.wallpaper.util.MyMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: VIP state, free uses, the saved-works folder and store, SDK start.
 */
public class app extends Application {
    private static app instance;
    /** Free grid cuts and splices a non-VIP user may make. */
    private static final int FREE_COUNT = 3;

    public static boolean isOldUpdate = false;
    public boolean isInit = false;
    public boolean isApplyInitPermission = false;

    public static app getInstance() {
        // Null until onCreate has run.
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
        BFYMethod.init(this);
        Realm.init(this);
        // Stores live in photo.realm; MyMigration upgrades a store written with an older schema
        // version to version 2.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .name("photo.realm")
                .schemaVersion(2)
                .migration(new MyMigration())
                .build());
        registerActivityLifecycleCallbacks(new ForegroundSplash());
    }

    /** A splash ad over the running app when it comes back from the background. */
    private static class ForegroundSplash implements ActivityLifecycleCallbacks {
        /**
         * Count of currently started activities; it reaches 0 only when none is visible, since the
         * next activity starts before the previous one stops.
         */
        private int started;
        private boolean background;

        @Override
        public void onActivityStarted(Activity activity) {
            // Compares the count before the increment. Leaving via home and returning goes from 1
            // to 0 (background) and then from 0 to 1, which shows the splash once.
            if (started++ == 0 && background) {
                background = false;
                activity.startActivity(new Intent(activity, SplashAdActivity.class));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Finishing the last activity or rotating the screen does not count as going to the
            // background.
            if (--started == 0 && !activity.isFinishing() && !activity.isChangingConfigurations()) background = true;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /** VIP while the saved end time (DialogUtil.showVipDialog) lies in the future. */
    public static boolean getVip() {
        String vipEndTime = SPUtils.getInstance().getString("vipEndTime", "");
        // An empty or past end time means not VIP; the value is read afresh on every call.
        return !TextUtils.isEmpty(vipEndTime) && DateUtil.date2TimeStamp(vipEndTime) > System.currentTimeMillis();
    }

    /** Starts the SDKs that wait for the user's consent to the notice. */
    public void initAllSdk() {
        // Only records that consent was given.
        isInit = true;
    }

    public void freeCountAdd() {
        SPUtils.getInstance().put("freeCount", SPUtils.getInstance().getInt("freeCount", 0) + 1);
    }

    public boolean isFree() {
        // Counts 0, 1 and 2 are free; after the third freeCountAdd this returns false.
        return SPUtils.getInstance().getInt("freeCount", 0) < FREE_COUNT;
    }

    /** The folder of the saved works, ending with a separator. */
    public String getPath() {
        return Environment.getExternalStorageDirectory() + "/滚动截屏/";
    }
}
