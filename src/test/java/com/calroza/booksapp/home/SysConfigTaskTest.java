/*
 * Exercises SysConfigTask: the first start, which unpacks bundled pages and applies the server's
 * config; the update check; and the background refresh. Results are read back from ver.ini files
 * under FileUtil's page dirs, from preferences and from getSysConfig. The network type set through
 * host.network decides whether the update package is downloaded before the dialog is shown.
 */
package com.calroza.booksapp.home;

import android.app.Application;
import android.net.ConnectivityManager;

import com.calroza.booksapp.AppHost;
import com.jalrorix.commonlib.model.SysConfig;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app's config: the first start against the stand-in server, the settings' update check and
 * the refresh after login.
 */
@RunWith(RobolectricTestRunner.class)
public class SysConfigTaskTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
    }

    /**
     * trim() drops the trailing newline, so the last line can be checked with endsWith.
     */
    private static String version(File pageDir) throws Exception {
        return new String(Files.readAllBytes(new File(pageDir, "ver.ini").toPath()), "utf-8").trim();
    }

    @Test
    public void firstStartUnpacksThePagesAppliesTheServersAndOffersTheUpdate() throws Exception {
        host.start(MainActivity.class);
        assertTrue(new File(FileUtil.getLocalAppCacheDir(app), "r.jalrorix.com/css/common.css").exists());
        // the assets hold reading 2 and guide 1; the server has reading 3 and challenge 2, and no guide
        assertTrue(version(new File(FileUtil.getLocalAppPageDir(app), "reading")).endsWith("VERSION=2"));
        assertTrue(version(new File(FileUtil.getStaticAppPageDir(app), "reading")).endsWith("VERSION=3"));
        assertTrue(version(new File(FileUtil.getStaticAppPageDir(app), "challenge")).endsWith("VERSION=2"));
        assertFalse(new File(FileUtil.getLocalAppPageDir(app), "guide").exists());
        // The same config sets the theme colour, the local-web flag, hasUpdate and update version
        // 1.1.0.
        assertEquals("#00b9ff", PreferenceUtil.getSharePref(app, "theme_color", ""));
        assertTrue(PreferenceUtil.getSharePref(app, "useLocalWeb", false));
        assertTrue(PreferenceUtil.getSharePref(app, "hasUpdate", false));
        assertEquals("1.1.0", SysConfigTask.getSysConfig(app).update_info.version);
        // on mobile data nothing is fetched before the dialog
        assertEquals(UpdateDialogActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("V1.1.0", "稍后提示", "立即更新")));
    }

    @Test
    public void onWifiTheApkIsFetchedFirstButADiffOnlyWhenSilent() throws Exception {
        host.network(ConnectivityManager.TYPE_WIFI);
        host.start(MainActivity.class);
        // On wifi the package is downloaded first, so the dialog offers an install that uses no
        // data.
        assertTrue(host.texts().containsAll(Arrays.asList("新版本已下载，安装不消耗流量", "免流量安装")));
        host.close();
        // When the release names a diff_file, the dialog falls back to 立即更新.
        host.serveChanged("sysconfig.json", data -> data.getAsJsonObject("release").addProperty("diff_file", "reading.zip"));
        host.start(MainActivity.class);
        assertTrue(host.texts().contains("立即更新"));
    }

    @Test
    public void errorsReachTheCallback() {
        final List<String> errors = new ArrayList<>();
        SysConfigTask.SysConfigCallback callback = new SysConfigTask.SysConfigCallback() {
            public void onUpdateAvailable() {
            }

            public void onSuccess(SysConfig sysConfig) {
            }

            public void onError(String error) {
                errors.add(error);
            }

            public void onFinish() {
            }
        };
        // With no network the first request fails with "no network". The second fails against an
        // unreachable base URL. Both errors arrive through onError before the count is checked,
        // with no settle in between.
        host.network(-1);
        new SysConfigTask(app).requestSysConfig(callback, true);
        host.network(ConnectivityManager.TYPE_MOBILE);
        PreferenceUtil.setSharePref(app, "test_base_url", "http://127.0.0.1:9");
        new SysConfigTask(app).requestSysConfig(callback, true);
        assertEquals(2, errors.size());
        assertEquals("no network", errors.get(0));
    }

    @Test
    public void checkForUpdateToastsOrOpensTheDialog() throws Exception {
        // With no connection the check only shows a toast. On mobile data it opens the update
        // dialog.
        host.network(-1);
        SysConfigTask.checkForUpdate(app);
        assertEquals("当前无网络", ShadowToast.getTextOfLatestToast());
        host.network(ConnectivityManager.TYPE_MOBILE);
        SysConfigTask.checkForUpdate(app);
        host.settle();
        assertEquals(UpdateDialogActivity.class, host.current().getClass());
        host.close();
        // With version_code 1 in the release, the check reports that no update was found.
        host.serveChanged("sysconfig.json", data -> data.getAsJsonObject("release").addProperty("version_code", 1));
        SysConfigTask.checkForUpdate(app);
        host.settle();
        assertEquals("未检测到更新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void syncInBackgroundRefreshesTheConfig() {
        // A single settle is enough for the refreshed config to show has_update and the server's
        // theme colour.
        SysConfigTask.syncInBackground(app);
        host.settle();
        assertTrue(SysConfigTask.getSysConfig(app).update_info.has_update);
        assertEquals("#00b9ff", PreferenceUtil.getSharePref(app, "theme_color", ""));
    }
}
