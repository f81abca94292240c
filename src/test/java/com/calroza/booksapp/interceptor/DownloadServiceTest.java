/*
 * Calls DownloadService's static entry points and its service intents directly, and lets
 * host.settle run the work. It then checks the written files, the install intent, the latest
 * toast, and the notifications with ids 12347 (progress and retry) and 10086 (the weekly
 * reminder). Resuming is tested by seeding the first 1000 bytes into the target's _tmp sibling
 * before the download starts. One test runs its own local HttpServer that answers 200 with the
 * whole body.
 */
package com.calroza.booksapp.interceptor;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.home.SysConfigTask;
import com.calroza.booksapp.home.UpdateDialogActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The manager is shadowed by Robolectric, so posted notifications can be read back by id.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @After
    public void close() {
        host.close();
    }

    @Test
    public void backgroundDownloadResumesAPartialFileThenTheDialogInstallsIt() throws Exception {
        host.start(MainActivity.class);
        String url = SysConfigTask.getSysConfig(app).update_info.url;
        File file = UpdateDialogActivity.getDownloadFile(url);
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/data/download/app-1.1.0.apk"));
        // The partial download lives beside the target as its name plus _tmp. Seeding 1000 bytes
        // there makes the service continue from that point, and the finished file must still equal
        // the full APK.
        Files.write(Paths.get(file + "_tmp"), Arrays.copyOf(apk, 1000));
        DownloadService.startDownload(app, url, file.getAbsolutePath());
        host.settle();
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // The APK type on host.left shows the installer was launched once the download completed.
        assertEquals("application/vnd.android.package-archive", host.left.getType());
        // the progress shown meanwhile
        DownloadService.showProgressNotification(app, 5000, 20000, false);
        Notification progress = shadowOf(notifications).getNotification(12347);
        assertTrue(shadowOf(progress).getContentText().toString().startsWith("正在下载...25%"));
        assertEquals("jalrorix_low", progress.getChannelId());
    }

    @Test
    public void aServerThatIgnoresTheRangeGivesTheWholeFileOnce() throws Exception {
        byte[] apk = Files.readAllBytes(Paths.get("stubs/server/data/download/app-1.1.0.apk"));
        // Port 0 lets the system choose a free port, which is read back through getAddress to
        // build the URL.
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", ex -> {
            // Every request gets 200 and the full length, whatever Range header it sends. The
            // service must replace its 1000-byte partial with this body instead of appending to
            // it.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        plain.start();
        File file = new File(app.getFilesDir(), "whole.apk");
        Files.write(Paths.get(file + "_tmp"), Arrays.copyOf(apk, 1000));
        DownloadService.startDownload(app, "http://127.0.0.1:" + plain.getAddress().getPort() + "/whole.apk", file.getPath());
        host.settle();
        // The server is stopped only after settle, so the download has already finished.
        plain.stop(0);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void failedDownloadShowsTheRetryNotification() throws Exception {
        // none.apk is not served, so this download fails and the retry path runs.
        DownloadService.startDownload(app, AppHost.serverUrl() + "/download/none.apk", new File(app.getFilesDir(), "none.apk").getPath());
        host.settle();
        assertEquals("下载出错，请重试", ShadowToast.getTextOfLatestToast());
        Notification retry = shadowOf(notifications).getNotification(12347);
        assertEquals("下载出错，请点击重试", shadowOf(retry).getContentText());
        assertEquals("jalrorix", retry.getChannelId());
        // Tapping the retry notification must open the update dialog.
        assertEquals(UpdateDialogActivity.class.getName(), shadowOf(retry.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void setAlarmSchedulesTheWeeklyReminder() throws Exception {
        // The reminder is scheduled through an action string on a service intent, not through a
        // static call.
        Intent setAlarm = new Intent(app, DownloadService.class).setAction("com.valletix.jalrorix.action.SET_ALARM");
        app.startService(setAlarm);
        host.settle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Days from now, rounded. A week is 604,800,000 ms, and dividing by 86,400,000 gives 7.
        assertEquals(7, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 86400000.0));
        alarm.operation.send();
        host.settle();
        assertEquals(app.getString(com.calroza.booksapp.R.string.notify_text),
                shadowOf(shadowOf(notifications).getNotification(10086)).getContentText());
        // setting it again clears the reminder shown
        app.startService(setAlarm);
        host.settle();
        // A second SET_ALARM must remove notification 10086.
        assertNull(shadowOf(notifications).getNotification(10086));
    }
}
