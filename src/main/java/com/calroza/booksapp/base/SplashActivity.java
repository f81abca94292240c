/*
 * Entry screen that sends the user on to MainActivity. It first requests write-storage and
 * phone-state permissions, and once those are granted it launches main and then asks for
 * read-storage permission. On first run it also writes the launcher icon as a PNG into the
 * external cache on an IO thread. Launching syncs the session cookie once and records this
 * component's class name before finishing without animation.
 */
package com.calroza.booksapp.base;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.calroza.booksapp.R;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch only brings an existing task forward, this instance closes right away
        // and no second splash runs.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        PermissionUtil.requestPermissionFirst(this, this::onStoragePermissionGranted, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // The file's existence is the only marker that the icon was already saved, so a deleted
        // file is written again.
        File file = new File(getExternalCacheDir(), "icon");
        if (!file.exists()) {
            saveIconAsync(file);
        }
    }

    private void onStoragePermissionGranted() {
        launchMain();
        PermissionUtil.requestPermissionFirst(this, SplashActivity::onReadPermissionGranted, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void onReadPermissionGranted() {
        LoggerUtil.d("SplashActivity", "读权限申请成功");
    }

    private void saveIconAsync(File file) {
        // Any exception thrown by writeIcon reaches onIconSaveError through Rx error delivery.
        // With no observeOn, both callbacks also run on the IO thread.
        Observable.create((ObservableEmitter<Boolean> e) -> writeIcon(file, e))
                .subscribeOn(Schedulers.io())
                .subscribe(SplashActivity::onIconSaved, SplashActivity::onIconSaveError);
    }

    private void writeIcon(File file, ObservableEmitter<Boolean> e) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        FileOutputStream outputStream = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        outputStream.flush();
        outputStream.close();
        // The true value reaches onIconSaved, which only logs.
        e.onNext(true);
    }

    private static void onIconSaved(Boolean aBoolean) throws Exception {
        Logger.d("保存图标成功");
    }

    private static void onIconSaveError(Throwable throwable) throws Exception {
        Logger.e(throwable, "保存图标失败");
    }

    private void launchMain() {
        String sessionId = PreferenceUtil.getSessionId(this);
        // The sync runs only when a session id is stored and it has not run before. Setting the
        // flag afterwards keeps it from running on later launches.
        if (!PreferenceUtil.isSyncCookie(this)
                && !TextUtils.isEmpty(sessionId)) {
            //同步cookie
            NetworkUtil.syncCookie(this, AppConfig.getCookieUrl());
            PreferenceUtil.setSyncCookie(this, true);
            Logger.e("dev sessionId synced");
        }
        ComponentName componentName = getComponentName();
        Logger.e("dev current componentName is " + componentName.getClassName());
        // getComponentName gives the component that started this activity, and its class name is
        // stored.
        PreferenceUtil.setSplashAlias(this, componentName.getClassName());
        startActivity(new Intent(this, MainActivity.class));
        finish();
        // This must come right after startActivity and finish, so the switch to MainActivity has
        // no transition animation.
        overridePendingTransition(0, 0);
    }

}
