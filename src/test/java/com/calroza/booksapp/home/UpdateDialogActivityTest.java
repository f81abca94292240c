/*
 * Drives the update dialog through AppHost. Each test starts the home screen or the dialog, sets
 * the network type, clicks buttons by id or text, and checks which activity is current afterwards.
 * A download is checked in two ways: the installer intent kept in host.left, and a byte-for-byte
 * comparison with the 1.1.0 APK on disk. Tests that need a different release shape rewrite the
 * served sysconfig.json with serveChanged before any activity starts. The @After hook closes the
 * host after every test.
 */
package com.calroza.booksapp.home;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.calroza.booksapp.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update dialog over the home screen, with the stand-in server's release 1.1.0.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogActivityTest {
    /**
     * Reference bytes for every install check. The relative path resolves against the working
     * directory, so the tests must run where the stubs/server tree exists.
     */
    private static final File APK = new File("stubs/server/data/download/app-1.1.0.apk");
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
    }

    /** The file that the installer was handed, which must be a copy of the 1.1.0 APK. */
    private void assertInstalled(File file) throws Exception {
        assertEquals(Intent.ACTION_VIEW, host.left.getAction());
        assertEquals("application/vnd.android.package-archive", host.left.getType());
        // Only the file name enters the provider URI, so the file must sit directly in the
        // external Download directory for this to match.
        assertEquals("content://com.calroza.booksapp.fileprovider/external/Download/" + file.getName(), host.left.getData().toString());
        // Comparing the full bytes makes a truncated or partial download fail here, not just a
        // wrong intent.
        assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(file.toPath()));
    }

    /** Where the APK of the config's update is downloaded. */
    private File downloadedApk() {
        // The path is derived from the URL in the sysconfig the app loaded, so it follows any
        // serveChanged override of the release file.
        return UpdateDialogActivity.getDownloadFile(SysConfigTask.getSysConfig(app).update_info.url);
    }

    @Test
    public void updateNowFetchesInTheBackgroundAndInstalls() throws Exception {
        host.start(MainActivity.class);
        // Wi-Fi is set first so that no data-usage question stands between the click and the
        // download.
        host.network(ConnectivityManager.TYPE_WIFI);
        host.click("update_btn2");
        // The dialog has already closed back to the home screen while the install intent is still
        // produced.
        assertEquals(MainActivity.class, host.current().getClass());
        assertInstalled(downloadedApk());
    }

    @Test
    public void askFirstOnMobileDataOrWithoutNetwork() {
        host.start(MainActivity.class);
        // With no host.network call before it, this click meets the non-Wi-Fi warning checked
        // next.
        host.click("update_btn2");
        assertTrue(host.texts().contains("当前非WIFI网络，下载将消耗流量，请确认是否继续下载？"));
        host.click("退出");
        assertEquals(MainActivity.class, host.current().getClass());
        // The network type -1 is used for no connection. The dialog is then started directly
        // because the first one was dismissed.
        host.network(-1);
        host.start(UpdateDialogActivity.class);
        host.click("update_btn2");
        assertTrue(host.texts().contains("当前无网络，请检查网络连接！"));
    }

    @Test
    public void laterSetsTheReminderWhoseAlarmReopensTheDialog() throws Exception {
        host.start(MainActivity.class);
        host.click("update_btn");
        assertEquals(MainActivity.class, host.current().getClass());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Minutes from now, rounded, so a few milliseconds of scheduling drift still passes. For
        // example, 1,800,400 ms divided by 60,000 is 30.0067, which rounds to 30.
        assertEquals(30, Math.round((alarm.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));
        // Firing the alarm's PendingIntent and then settling must bring the dialog to the front
        // again.
        alarm.operation.send();
        host.settle();
        assertEquals(UpdateDialogActivity.class, host.current().getClass());
    }

    @Test
    public void aFetchAskedForWithNoUpdateClosesTheDialog() {
        // With the skip_show_dialog extra set, the dialog finishes by itself and leaves no current
        // activity.
        host.start(UpdateDialogActivity.class, new Intent(app, UpdateDialogActivity.class).putExtra("skip_show_dialog", true));
        assertNull(host.current());
    }

    @Test
    public void marketOpensTheStore() {
        host.start(MainActivity.class);
        host.click("update_btn3");
        // The store link is built from the app's package name.
        assertEquals("market://details?id=com.calroza.booksapp", host.left.getDataString());
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void forcedUpdateFetchesInFrontAndItsExitQuitsTheApp() throws Exception {
        // Raising min_version_code to 2 makes the update forced. The later-reminder option
        // disappears, and a second confirmation, 下载, must be clicked.
        host.serveChanged("sysconfig.json", data -> data.getAsJsonObject("release").addProperty("min_version_code", 2));
        host.start(MainActivity.class);
        assertFalse(host.texts().contains("稍后提示"));
        host.click("update_btn2");
        host.click("下载");
        assertInstalled(downloadedApk());
        host.start(UpdateDialogActivity.class);
        // Back on a forced dialog quits the app, so no activity remains current.
        host.back();
        assertNull(host.current());
    }

    @Test
    public void diffIsPatchedOntoTheInstalledApk() throws Exception {
        // the stand-in server makes the diff from the APK that this build installs
        host.serveChanged("sysconfig.json", config -> config.getAsJsonObject("release").addProperty("diff_file", "app-1.1.0.patch"));
        host.network(ConnectivityManager.TYPE_WIFI);
        host.start(MainActivity.class);
        host.click("update_btn2");
        // The patched APK gets a fixed name built from the version, not the URL-derived path that
        // downloadedApk returns.
        assertInstalled(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "update_new_1.1.0.apk"));
    }

    @Test
    public void failedDiffOffersRetryOrTheFullUpdate() throws Exception {
        // a diff that is not a bsdiff patch
        host.serveChanged("sysconfig.json", data -> data.getAsJsonObject("release").addProperty("diff_file", "reading.zip"));
        host.network(ConnectivityManager.TYPE_WIFI);
        host.start(MainActivity.class);
        host.click("update_btn2");
        // The failure question and all three of its buttons must be on screen before the full
        // update is chosen.
        assertTrue(host.texts().containsAll(Arrays.asList("增量更新失败，是否重试？", "重试", "完整更新", "取消")));
        host.click("完整更新");
        assertInstalled(downloadedApk());
    }

    @Test
    public void aDownloadThatIsNotTheSignedAppIsDeleted() throws Exception {
        // Serving a zip as the release file gives a download that is not the signed app. The error
        // text must show and the file must be gone.
        host.serveChanged("sysconfig.json", data -> data.getAsJsonObject("release").addProperty("file", "reading.zip"));
        host.network(ConnectivityManager.TYPE_WIFI);
        host.start(MainActivity.class);
        host.click("update_btn2");
        assertTrue(host.texts().contains("下载安装包出错，请重试"));
        assertFalse(downloadedApk().exists());
    }
}
