/*
 * Sets up the app's shared services once per process and tracks which screens exist. onCreate
 * first stores the instance for getInstance, then starts routing and the network helper, creates
 * two notification channels on Android 8 and later, and registers lifecycle callbacks that add
 * each created activity to a list and drop it when it is destroyed; the file downloader is set up
 * last. getActivities hands out that live list itself, so callers see later additions and
 * removals.
 */
package com.calroza.booksapp.base;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.jalrorix.util.network.NetWorkHelper;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up routing, the notification channels and the file downloader, and keeps the list of open screens.
 */
public class PictureStoreApp extends Application {
    public static boolean loggedIn;
    /**
     * Null until onCreate runs, so getInstance returns null before the application object is
     * created.
     */
    private static PictureStoreApp instance;
    private final List<Activity> activities = new ArrayList<>();

    public static PictureStoreApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the other setup calls, so code they run can already reach getInstance.
        instance = this;
        ARouter.init(this);
        NetWorkHelper.getInstance().init(this);
        createNotificationChannels();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only activities created after this registration are counted; entries are kept in
                // creation order, so index 0 is the oldest still alive.
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        FileDownloader.setup(this);
    }

    /** The screens that are open now, oldest first. */
    public List<Activity> getActivities() {
        return activities;
    }

    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Channels exist only from API 26; below it this method does nothing. This one uses
            // default importance, the next low importance, so the second one's notifications make
            // no sound.
            manager.createNotificationChannel(new NotificationChannel("jalrorix", "通知", NotificationManager.IMPORTANCE_DEFAULT));
            manager.createNotificationChannel(new NotificationChannel("jalrorix_low", "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }
}
