/*
 * Drives SplashActivity through AppHost. One test checks what the splash saves on its way to the
 * home screen, and the other checks that it holds back until both requested permissions are
 * granted.
 */
package com.calroza.booksapp.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.webkit.CookieManager;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.home.UpdateDialogActivity;
import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void opensHomeWithIconAliasAndCookieSaved() {
        // The session id is stored before the splash starts, matching the cookie checked at the
        // end.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "sessionid", "s42");
        SplashActivity splash = host.start(SplashActivity.class);
        // the stand-in server offers a newer version, so the update dialog comes over the home screen
        assertEquals(UpdateDialogActivity.class, host.current().getClass());
        host.click("update_btn");
        assertEquals(MainActivity.class, host.current().getClass());
        // The splash must have written a non-empty icon file to its external cache.
        assertTrue(new File(splash.getExternalCacheDir(), "icon").length() > 0);
        assertEquals(SplashActivity.class.getName(), PreferenceUtil.getSharePref(splash, "splash_alias", ""));
        assertTrue(PreferenceUtil.isSyncCookie(splash));
        // The cookie for the configured cookie URL must carry the stored session id.
        assertTrue(CookieManager.getInstance().getCookie(AppConfig.getCookieUrl()).contains("sessionid=s42"));
    }

    @Test
    public void waitsForThePermissionsBeforeOpeningHome() {
        // With both permissions denied, the splash stays and shows a request fragment tagged
        // permission_request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = host.start(SplashActivity.class);
        assertEquals(SplashActivity.class, host.current().getClass());
        Fragment request = splash.getSupportFragmentManager().findFragmentByTag("permission_request");
        // The result is handed straight to the fragment, and one denial must keep the splash open.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals(SplashActivity.class, host.current().getClass());
        // Once both permissions are granted, the splash moves on to the same update dialog as in
        // the first test.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertEquals(UpdateDialogActivity.class, host.current().getClass());
    }
}
