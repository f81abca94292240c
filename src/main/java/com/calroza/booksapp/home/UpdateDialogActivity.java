/*
 * Shows an app-update dialog from the cached system config and carries the update through
 * download, verification and install. initViews reads the config and closes the screen when no
 * update is offered. The buttons lead to checkAndStartUpdate, which installs an already-downloaded
 * file, asks about the network state, or starts a download. Forced updates download in the
 * foreground with a progress dialog and install on finish, while optional ones hand the download
 * to DownloadService and close. A diff is MD5-checked and patched against the installed APK on an
 * I/O thread, and a full APK is installed only if its signatures match the installed app's. The
 * shared config and useDiffUpdate decide which URL, and so which local file, every step uses.
 */
package com.calroza.booksapp.home;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calroza.booksapp.R;
import com.calroza.booksapp.interceptor.DownloadService;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.util.PatchUtils;
import com.jalrorix.commonlib.activity.AbsFoundationActivity;
import com.jalrorix.commonlib.annotation.NoSlideAnim;
import com.jalrorix.commonlib.event.ExitEvent;
import com.jalrorix.commonlib.model.SysConfig;
import com.jalrorix.util.Logger;
import com.jalrorix.util.MD5Util;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;

import io.reactivex.Flowable;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

@NoSlideAnim
public class UpdateDialogActivity extends AbsFoundationActivity {

    @BindView(R.id.update_layout)
    View layout;
    @BindView(R.id.update_log)
    TextView logView;
    @BindView(R.id.update_btn)
    TextView btn;
    @BindView(R.id.update_btn2)
    TextView btn2;
    @BindView(R.id.download_tips)
    TextView tips;
    @BindView(R.id.button_layout)
    LinearLayout bottonLayout;
    @BindView(R.id.version)
    TextView version;
    /**
     * Set in initViews; the later steps read config.update_info directly, so they run only after
     * initViews found it present.
     */
    private SysConfig config;
    /**
     * Stays true until the user picks the full update in the retry dialog; even while true, an
     * empty diff_url makes isUsingDiff pick the full URL.
     */
    private boolean useDiffUpdate = true;
    /**
     * Holds only the foreground download started by startDownloadTask, so dismissUpdate can cancel
     * it; background downloads leave it null.
     */
    private AsyncTask downloadTask;

    @OnClick(R.id.update_btn2)
    public void updateNow() {
        // Hides the dialog card so that only the follow-up dialogs or the progress dialog remain
        // on screen.
        layout.setVisibility(View.GONE);
        checkAndStartUpdate();
    }

    @OnClick(R.id.update_btn3)
    public void openMarket() {
        Utils.openMarket(this);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen only for forced updates, where dismissUpdate also posts
        // ExitEvent; for optional updates the press is ignored and a button must be used.
        if (config != null && config.update_info != null && config.update_info.force_update) {
            dismissUpdate();
        }
    }

    @OnClick(R.id.update_btn)
    public void updateLatter() {
        layout.setVisibility(View.GONE);
        // Only optional updates get a reminder alarm; a forced update goes straight to
        // dismissUpdate, which posts ExitEvent.
        if (config.update_info.force_update) {
            dismissUpdate();
        } else {
            scheduleUpdateAlarm();
            dismissUpdate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KitKat gets a translucent status bar; Lollipop and later draw the layout behind a
        // transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // When the "skip_show_dialog" extra is true, the update flow starts right after setup
        // instead of waiting for a button press.
        boolean needUpdate = getIntent().getBooleanExtra("skip_show_dialog", false);

        setContentView(R.layout.activity_update_dialog);
        ButterKnife.bind(this);
        initViews();
        // initViews closes the dialog when there is no update to fetch
        if (needUpdate && !isFinishing()) {
            updateNow();
        }
        // Opening the dialog by any path clears a pending reminder alarm and the download
        // notification.
        cancelUpdateAlarm();
        DownloadService.cancelDownloadNotification(this);
    }

    private void initViews() {
        config = SysConfigTask.getSysConfig(this);
        if (config == null || config.update_info == null || !config.update_info.has_update) {
            finish();
            return;
        }
        // a full APK fetched after "完整更新" reopens this dialog: it is installed instead of the diff
        useDiffUpdate = !getDownloadFile(config.update_info.url).exists();
        // Looks for a finished download of whichever URL is now selected; if it is present, the
        // tip is shown and the main button gets its install label.
        File file = getDownloadFile(getDownloadUrl());
        if (file.exists()) {
            tips.setVisibility(View.VISIBLE);
        } else {
            tips.setVisibility(View.GONE);
        }
        version.setText("V" + config.update_info.version);
        logView.setText(Html.fromHtml(config.update_info.log));
        // A forced update hides the later button and uses 40dp side padding around the remaining
        // buttons; an optional one uses 14dp.
        if (config.update_info.force_update) {
            btn.setVisibility(View.GONE);
            bottonLayout.setPadding(Utils.dp2px(this, 40f), 0, Utils.dp2px(this, 40f), 0);
        } else {
            bottonLayout.setPadding(Utils.dp2px(this, 14f), 0, Utils.dp2px(this, 14f), 0);
            btn.setVisibility(View.VISIBLE);
        }
        btn.setText(config.update_info.force_update ? "退出" : "稍后提示");
        btn2.setText(file.exists() ? "免流量安装" : "立即更新");
    }

    private void cancelUpdateAlarm() {
        // Builds the same PendingIntent as scheduleUpdateAlarm (request code 0, same action and
        // package), so AlarmManager.cancel matches the scheduled alarm.
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE").setPackage(getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.cancel(pi);
    }

    private void scheduleUpdateAlarm() {
        PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE").setPackage(getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The alarm fires once, 1800 seconds (30 minutes) from now, on the wall-clock RTC type,
        // which does not wake the device.
        int mTargetSeconds = 1800;
        calendar.add(Calendar.SECOND, mTargetSeconds); // 半小时之后
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), pi);
    }

    private String getDownloadUrl() {
        if (isUsingDiff()) {
            return config.update_info.diff_url;
        }
        return config.update_info.url;
    }

    /**
     * For example, with useDiffUpdate true but an empty diff_url, this is false and the full url
     * is downloaded on the first try.
     */
    private boolean isUsingDiff() {
        return useDiffUpdate && !TextUtils.isEmpty(config.update_info.diff_url);
    }

    /**
     * Runs when the file for the selected URL is present, either from checkAndStartUpdate or after
     * a successful foreground download.
     */
    private void installDownloadedUpdate() {
        final File apkFile = getDownloadFile(getDownloadUrl());
        if (isUsingDiff()) {
            // The MD5 check and patching run on the RxJava I/O scheduler, and the result is
            // delivered on the main thread, where the install or the retry dialog is started.
            Flowable.fromCallable(new Callable<File>() {
                @Override
                public File call() throws Exception {
                    // The configured md5 is compared with the downloaded diff itself, before any
                    // patching.
                    if (verifyMd5(apkFile, config.update_info.md5)) {
                        return generatePatchedFile(apkFile);
                    }
                    // a damaged diff is fetched again on retry
                    apkFile.delete();
                    // A null result, from here or from a failed patch, ends at showRetryDialog.
                    return null;
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.subscribers.DisposableSubscriber<File>() {
                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            showRetryDialog();
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onNext(File file) {
                            if (file != null) {
                                Utils.installApp(UpdateDialogActivity.this, file);
                                finish();
                            } else {
                                showRetryDialog();
                            }
                        }
                    });
        } else if (hasInstalledAppSignature(apkFile)) {
            Utils.installApp(this, apkFile);
            finish();
        } else {
            apkFile.delete();
            showDialog("提示", "下载安装包出错，请重试", "重试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndStartUpdate();
                }
            }, "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissUpdate();
                }
            });
        }
    }

    /**
     * Signatures are compared as sets, so their order in the arrays does not matter; missing
     * archive info, a package mismatch, empty signatures or any exception yields false.
     */
    private boolean hasInstalledAppSignature(File apkFile) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)
                    || archive.signatures == null || archive.signatures.length == 0) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showRetryDialog() {
        showDialog("提示", "增量更新失败，是否重试？", "重试", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAndStartUpdate();
            }
        }, "完整更新", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the diff switched off, getDownloadUrl returns the full url, so
                // checkAndStartUpdate looks for and downloads a different file.
                useDiffUpdate = false;
                checkAndStartUpdate();
            }
        }, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissUpdate();
            }
        });
    }

    // Applies the downloaded diff to the installed APK and returns the rebuilt APK, or null on failure.
    private File generatePatchedFile(File source) {
        String sourceFilePath = source.getAbsolutePath();
        // The patched APK is written beside the diff and named by version; for example, version
        // 2.1 gives update_new_2.1.apk.
        File newFile = new File(source.getParentFile(), "update_new_" + config.update_info.version + ".apk");
        String newFilePath = newFile.getAbsolutePath();
        String oldAPkFilePath;
        PackageManager packageManager = getPackageManager();
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(getPackageName(), 0);
            if (info != null) {
                // sourceDir is the path of the installed APK that the diff is applied to.
                oldAPkFilePath = info.sourceDir;
            } else {
                return null;
            }
            // Success needs both a return value of 1 and an existing output file; any other value
            // is treated as failure.
            int pr = PatchUtils.applyPatch(oldAPkFilePath, newFilePath, sourceFilePath);
            if (pr == 1 && newFile.exists()) {
                return newFile;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean verifyMd5(File file, String md5) {
        // A null md5 in the config never equals the computed hash, so verification fails.
        String fileMd5 = MD5Util.md5(file);
        Logger.d("md5: " + md5 + ", fileMd5:" + fileMd5);
        return fileMd5.equals(md5);
    }

    private void checkAndStartUpdate() {
        // Order matters: an existing file is installed without any network check, so an offline
        // user can still install. Connectivity and Wi-Fi are checked only when the file is
        // missing, and mobile data needs confirmation.
        File finalFile = getDownloadFile(getDownloadUrl());
        if (finalFile.exists()) {
            installDownloadedUpdate();
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            showDialog("提示", "当前无网络，请检查网络连接！", "重试", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkAndStartUpdate();
                }
            }, "取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissUpdate();
                }
            });
        } else if (!NetworkUtil.isWiFi(this)) {
            showDialog("提示", "当前非WIFI网络，下载将消耗流量，请确认是否继续下载？", "下载", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startDownload();
                }
            }, "退出", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissUpdate();
                }
            });
        } else {
            startDownload();
        }
    }

    private void dismissUpdate() {
        // cancel(true) also interrupts the AsyncTask's running thread.
        if (downloadTask != null && !downloadTask.isCancelled()) {
            downloadTask.cancel(true);
        }
        // Leaving a forced update without installing posts ExitEvent on the default EventBus, so
        // its subscribers can react.
        if (config.update_info.force_update) {
            EventBus.getDefault().post(new ExitEvent());
        }
        finish();
    }

    private void startDownload() {
        // Forced updates download in the foreground and install here; optional ones go to
        // DownloadService and the dialog closes.
        if (config.update_info.force_update) {
            startDownloadTask();
        } else {
            downloadInBackground();
        }
    }

    /**
     * Maps a URL to a stable file in the public Downloads directory, named from the URL's MD5,
     * creating the directory if needed. The diff and the full APK therefore land in different
     * files, and a finished download is found again on a later launch.
     */
    public static File getDownloadFile(String downloadUrl) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "pic_book" + MD5Util.md5(downloadUrl) + "" + ".apk");
    }

    private void downloadInBackground() {
        String toPath = getDownloadFile(getDownloadUrl()).getAbsolutePath();
        // The service owns the download from here on, and the dialog closes at once.
        DownloadService.startDownload(this, getDownloadUrl(), toPath);
        finish();
    }

    private void startDownloadTask() {
        showDownloadProgress();
        String toPath = getDownloadFile(getDownloadUrl()).getAbsolutePath();
        downloadTask = AppConfig.downloadFile(getApplicationContext(), getDownloadUrl(), toPath, new AppConfig.DownloadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(long current, long total) {
                // Callbacks that arrive after the activity has started finishing are ignored, so
                // no progress or dialogs appear on a closing screen.
                if (!isFinishing()) {
                    updateProgress(current, total);
                }
            }

            @Override
            public void onFinish(boolean result) {
                if (!isFinishing()) {
                    hideDownloadProgress();
                    if (result) {
                        installDownloadedUpdate();
                    } else {
                        showDialog("提示", "下载安装包出错，请重试", "重试", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkAndStartUpdate();
                            }
                        }, "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissUpdate();
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void showDownloadProgress() {
        // Cancelling the progress dialog goes through dismissUpdate, which also cancels
        // downloadTask.
        showDeterminateProgress("下载新版本", "正在下载...", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissUpdate();
            }
        });
    }

    private void updateProgress(long progress, long total) {
        // The multiplication happens in long before the int cast, so large sizes do not overflow;
        // for example, 5,242,880 of 10,485,760 bytes gives 50. An unknown total of 0 shows 0%, and
        // values outside 0–100 skip the update.
        int percent = total != 0 ? (int) (progress * 100 / total) : 0;
        if (percent < 0 || percent > 100) {
            return;
        }
        updateDeterminateProgress("正在下载..." + percent + "%(" + Utils.formatLengthString(progress) + "/" + Utils.formatLengthString(total) + ")", percent);
    }

    private void hideDownloadProgress() {
        hideDeterminateProgress();
    }
}
