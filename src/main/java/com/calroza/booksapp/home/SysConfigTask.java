/*
 * Synchronizes the app's system configuration with the server and keeps locally stored page
 * bundles in step with it. requestSysConfig blocks its thread: it first restores page and cache
 * archives bundled in assets. It then POSTs device and location parameters plus installed page
 * versions as JSON, caches the response in a file and writes several preference flags. After that
 * it adds, updates and deletes pages by downloading zips into the static page directory, and may
 * pre-download an update package on Wi-Fi. checkForUpdate is a separate path through ApiHandler
 * that only caches the config, records the silent flag and broadcasts when an update exists. The
 * okHttpClient field is built inside requestSysConfig, which must happen before downloadPage uses
 * it.
 */
package com.calroza.booksapp.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.calroza.booksapp.model.SysConfigHolder;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.util.LocalPageSettings;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.model.SysConfig;
import com.jalrorix.tools.ThinkingAnalyticsHelper;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.IniReader;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;
import com.umeng.analytics.AnalyticsConfig;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class SysConfigTask {
    /**
     * Content type of the JSON body that requestSysConfig posts.
     */
    final static MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    private Context context;
    /**
     * Rebuilt by each requestSysConfig call; downloadPage reuses it, so page downloads rely on
     * that call having set it first.
     */
    private OkHttpClient okHttpClient;

    public SysConfigTask(Context context) {
        this.context = context;
    }

    /**
     * Fills pageVersions with each subdirectory's name mapped to the first SYSTEM/VERSION value of
     * its ver.ini; subdirectories without ver.ini are skipped. A later call overwrites entries
     * with the same name, so the directory read last wins on a clash.
     */
    private static void readPageVersions(File dir, HashMap<String, String> pageVersions ) {
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                File ini = new File(file, "ver.ini");
                if (ini.exists()) {
                    IniReader iniReader = new IniReader(ini.getAbsolutePath());
                    String version = iniReader.get("SYSTEM", "VERSION").get(0);
                    pageVersions.put(file.getName(), version);
                    Logger.d("SysConfigTask", "read dir[" + version + "], " + file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Runs at the start of requestSysConfig. It first wipes the downloaded local and static pages
     * once; the flag moves from 0 to 1 only when both deletions succeed, so a failed delete is
     * retried on the next run. In non-dev builds it then restores each enabled page listed under
     * PAGE in assets/version.ini. Finally it extracts the bundled cache archive once. Any
     * exception is printed and ends the method.
     */
    private void checkLocalResources() {
        try {
            Logger.d("SysConfigTask", "checkLocalResource");
            InputStream versionFileInputStream = context.getAssets().open("version.ini");
            if (versionFileInputStream == null) {
                return;
            }

            // Dev and non-dev builds record the one-time wipe under different keys, so each mode
            // performs it once on its own.
            if (Utils.isDev(context)) {
                String key = "page_res_version_dev";
                int pageResVersion = PreferenceUtil.getSharePref(context, key, 0);
                // 0 means the wipe has not been done yet; any value of 1 or more skips it.
                if (pageResVersion < 1) {
                    Logger.d("SysConfigTask", "delete download pages");
                    boolean localPagesDeleted = FileUtil.deleteDir(FileUtil.getLocalAppPageDir(context));
                    boolean staticPagesDeleted = FileUtil.deleteDir(FileUtil.getStaticAppPageDir(context));
                    if (localPagesDeleted && staticPagesDeleted) {
                        PreferenceUtil.setSharePref(context, key, 1);
                    }
                }
            } else {
                String key = "page_res_version";
                int pageResVersion = PreferenceUtil.getSharePref(context, key, 0);
                if (pageResVersion < 1) {
                    Logger.d("SysConfigTask", "delete download pages");
                    boolean localPagesDeleted = FileUtil.deleteDir(FileUtil.getLocalAppPageDir(context));
                    boolean staticPagesDeleted = FileUtil.deleteDir(FileUtil.getStaticAppPageDir(context));
                    if (localPagesDeleted && staticPagesDeleted) {
                        PreferenceUtil.setSharePref(context, key, 1);
                    }
                }
            }

            // Only non-dev builds restore pages from assets; the first value of each PAGE entry is
            // the version compared with the installed ver.ini.
            if (!Utils.isDev(context)) {
                IniReader iniReader = new IniReader(versionFileInputStream);
                Map<String, List<String>> values = iniReader.get("PAGE");
                for (String pageName : values.keySet()) {
                    String version = values.get(pageName).get(0);
                    boolean enabled = LocalPageSettings.isPageEnabled(context, pageName);
                    Logger.d("SysConfigTask", "local page:" + pageName + ", " + version + ", enabled=" + enabled);
                    if (enabled) {
                        // Pages disabled in LocalPageSettings, for example by deletePage, are not
                        // restored here.
                        unzipPageFromAssets(FileUtil.getLocalAppPageDir(context), pageName, version);
                    }
                }
            }

            if (Utils.isDev(context)) {
                String key = "cache_res_version_dev";
                int cacheResVersion = PreferenceUtil.getSharePref(context, key, 0);
                if (cacheResVersion < 1) {
                    Logger.d("SysConfigTask", "unzip cache res");
                    boolean unzip = unzipPageFromAssets(FileUtil.getLocalAppCacheDir(context), "r.jalrorix.com", "");
                    // Marked done only when extraction succeeds, so a failed unzip is retried on
                    // the next run.
                    if (unzip) {
                        PreferenceUtil.setSharePref(context, key, 1);
                    }
                }
            } else {
                String key = "cache_res_version";
                int cacheResVersion = PreferenceUtil.getSharePref(context, key, 0);
                if (cacheResVersion < 1) {
                    Logger.d("SysConfigTask", "unzip cache res");
                    boolean unzip = unzipPageFromAssets(FileUtil.getLocalAppCacheDir(context), "r.jalrorix.com", "");
                    if (unzip) {
                        PreferenceUtil.setSharePref(context, key, 1);
                    }
                }
            }
            versionFileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once when rootDir/pageName/ver.ini already records the given version.
     * Otherwise it copies assets/pageName.zip into rootDir, unzips it into rootDir/android_tmp and
     * renames android_tmp/pageName to the page directory. The zip must therefore hold a top-level
     * folder named pageName. Returns the rename result, or false after removing the partial temp
     * folder on any exception.
     */
    private boolean unzipPageFromAssets(File rootDir, String pageName, String version) {
        File pageDir = new File(rootDir, pageName);
        if (pageDir.exists()) {
            File verIni = new File(pageDir, "ver.ini");
            if (verIni.exists()) {
                IniReader iniReader = new IniReader(verIni.getAbsolutePath());
                List<String> list = iniReader.get("SYSTEM", "VERSION");
                if (list != null && !list.isEmpty()) {
                    String curVersion = list.get(0);
                    if (curVersion.equals(version)) {
                        return true;
                    } else {
                        Logger.d("SysConfigTask", "unzip:" + curVersion + " -> " + version);
                    }
                }
            }
        }

        File tmpDir = new File(rootDir, "android_tmp");
        File tmpPageDir = new File(tmpDir, pageName);
        File pageZip = new File(rootDir, pageName+".zip");
        try {
            Logger.d("SysConfigTask", "unzip from assets: " + pageName);
            InputStream zipInputStream = context.getAssets().open(pageName + ".zip");
            FileUtil.inputStreamToFile(zipInputStream, pageZip);
            zipInputStream.close();
            // Extracting into a temp folder first leaves the live page untouched if unzipping
            // fails partway.
            FileUtil.unzipAllFile(pageZip, tmpDir.getAbsolutePath());
            pageZip.delete();
            // 更新结束，合并到正式的目录
            if (pageDir.exists()) {
                // The old page is deleted first so that only the fresh extraction remains under
                // the page name.
                FileUtil.deleteDir(pageDir);
            }
            return FileUtil.renameFile(tmpPageDir, pageDir);
        } catch (Exception e) {
            e.printStackTrace();
            if (tmpPageDir.exists()) {
                FileUtil.deleteDir(tmpPageDir);
            }
            return false;
        }
    }

    /**
     * Collects the parameters sent with a sysconfig request: channel when present, a fixed version
     * 1, the API level, and the stored province and city. It adds a location string when both
     * coordinates are stored, then the screen size in pixels, Android ID, IMEI and Wi-Fi MAC. With
     * required true it also adds app_page, a map of installed page names to their versions. Any
     * exception yields null; checkForUpdate reports that as a failure, and Gson serializes it as
     * the literal null in requestSysConfig.
     */
    private static Map<String, Object> buildRequestParams(Context context, boolean required) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();

            String channel = AnalyticsConfig.getChannel(context);
            if (!TextUtils.isEmpty(channel)) {
                params.put("channel", channel);
            }
            params.put("version", 1);
            params.put("apilevel", Build.VERSION.SDK_INT);

            String province = PreferenceUtil.getSharePref(context, "user_province", null);
            if (!TextUtils.isEmpty(province)) {
                params.put("province", province);
            }
            String city = PreferenceUtil.getSharePref(context, "user_city", null);
            if (!TextUtils.isEmpty(city)) {
                params.put("city", city);
            }
            String latitude = PreferenceUtil.getSharePref(context, "user_latitude", null);
            String longitude = PreferenceUtil.getSharePref(context, "user_longitude", null);
            if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                Logger.d("SysConfigTask", "sysconfig位置信息: " + latitude + ", " + longitude);
                // For example, stored values 31.2 and 121.5 produce the string {31.2,121.5}.
                params.put("location", "{" + latitude + "," + longitude + "}");
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();
            int screenHeight = wm.getDefaultDisplay().getHeight();
            params.put("screen_width", screenWidth);
            params.put("screen_height", screenHeight);
            params.put("androidid", getAndroidId(context));
            params.put("imei", getImei(context));
            params.put("mac", getMacAddress(context));

            // 附带本地页面的版本号
            if (required) {
                HashMap<String, String> appPages = new HashMap<String, String>();
                // The map is put into params before it is filled; Gson later serializes this same
                // instance, so the entries added below are included.
                params.put("app_page", appPages);
                readPageVersions(FileUtil.getLocalAppPageDir(context), appPages);
                // Static pages are read second, so on a name clash their version replaces the
                // local one.
                readPageVersions(FileUtil.getStaticAppPageDir(context), appPages);
            }

            return params;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns the telephony device ID only when READ_PHONE_STATE is granted; otherwise, or when
     * the lookup throws, the initial empty string is returned.
     */
    static String getImei(Context context) {
        String deviceId = "";
        try {
            int result = context.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
                    context.getPackageName());
            if (result == PackageManager.PERMISSION_GRANTED) { // 有权限
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Returns the MAC reported for the current Wi-Fi connection, or the initial empty string when
     * no info is available or the lookup throws.
     */
    static String getMacAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac;
    }

    /**
     * Handles new pages, then updates, then deletions, so a page listed both for update and for
     * deletion ends up deleted. Null lists are skipped.
     */
    private void applyAppPages(SysConfig.AppPage appPage) {
        if (appPage.app_new != null) {
            for (SysConfig.Page page: appPage.app_new) {
                updatePage(page);
            }
        }
        if (appPage.app_update != null) {
            for (SysConfig.Page page: appPage.app_update) {
                updatePage(page);
            }
        }
        if (appPage.app_delete != null) {
            for (SysConfig.Page page: appPage.app_delete) {
                deletePage(page);
            }
        }
    }

    /**
     * New and updated pages share this path; the result is only logged, so one failed page does
     * not stop the rest.
     */
    private void updatePage(SysConfig.Page page) {
        boolean result = downloadPage(FileUtil.getStaticAppPageDir(context), page.url, page.page);
        Logger.d("SysConfigTask", "update page: " + page.page + ", ver=" + page.version + ", result=" + result);
    }

    /**
     * Removes the named page from both the static and the local page directories. Each removal
     * happens only when the resolved path stays strictly inside that directory, so a name such as
     * ../x touches nothing. The page is marked disabled in either case, so checkLocalResources
     * will not restore it from assets.
     */
    private void deletePage(SysConfig.Page page) {
        Logger.d("SysConfigTask", "delete page: " + page.page);
        File staticDir = FileUtil.getStaticAppPageDir(context);
        File pageDir = new File(staticDir, page.page);
        if (isInsideDir(staticDir, pageDir) && pageDir.exists()) {
            FileUtil.deleteDir(pageDir);
        }
        File localDir = FileUtil.getLocalAppPageDir(context);
        pageDir = new File(localDir, page.page);
        if (isInsideDir(localDir, pageDir) && pageDir.exists()) {
            FileUtil.deleteDir(pageDir);
        }
        LocalPageSettings.setPageEnabled(context, page.page, false);
    }

    /**
     * Compares canonical paths, so .. segments are resolved first. A separator is appended to the
     * base before the prefix test, so /data/pages2 does not count as inside /data/pages and the
     * base does not count as inside itself. An IOException returns false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Checks all three derived paths against their parents before touching the disk. It then
     * downloads the zip with the okHttpClient field, extracts it into rootDir/android_tmp and
     * replaces rootDir/pageName with android_tmp/pageName. Only a successful rename enables the
     * page in LocalPageSettings. Returns false when the download reports failure, when the rename
     * fails or when any step throws; in the last case the partial temp folder is removed.
     */
    private boolean downloadPage(File rootDir, String pageUrl, String pageName) {
        File pageDir = new File(rootDir, pageName);
        File pageZip = new File(rootDir, pageName + ".zip");
        File tmpDir = new File(rootDir, "android_tmp");
        File tmpPageDir = new File(tmpDir, pageName);
        // Rejects names that would resolve outside rootDir, for example ../x, before anything is
        // downloaded.
        if (!isInsideDir(rootDir, pageDir) || !isInsideDir(rootDir, pageZip) || !isInsideDir(tmpDir, tmpPageDir)) {
            return false;
        }
        try {
            boolean download = NetworkUtil.downloadFile(okHttpClient, pageUrl, pageZip);
            if (download) {
                // 下载完成，开始解压
                FileUtil.unzipAllFile(pageZip, tmpDir.getAbsolutePath());
                pageZip.delete();
                // 更新结束，合并到正式的目录
                if (pageDir.exists()) {
                    FileUtil.deleteDir(pageDir);
                }
                if (!FileUtil.renameFile(tmpPageDir, pageDir)) {
                    return false;
                }
                LocalPageSettings.setPageEnabled(context, pageName, true);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tmpPageDir.exists()) {
                FileUtil.deleteDir(tmpPageDir);
            }
        }
        return false;
    }

    /**
     * Dev and non-dev builds cache the last config in separate files under the app's files
     * directory.
     */
    private static File getSysConfigFile(Context context) {
        String filename = Utils.isDev(context) ? "dev_sysconfig_file_1" : "sysconfig_file_1";
        return new File(context.getFilesDir(), filename);
    }

    @Keep
    public static SysConfig getSysConfig(Context context) {
        File file = getSysConfigFile(context);
        if (file.exists()) {
            SysConfig sysConfig = Utils.parseJsonFile(file, SysConfig.class);
            return sysConfig;
        }
        return null;
    }

    /**
     * User-triggered check that toasts and stops when offline or when the parameters cannot be
     * built. Otherwise it requests sysconfig on the io scheduler through ApiHandler and handles
     * the result on the main thread. Page versions are not sent, and app pages are not applied on
     * this path.
     */
    public static void checkForUpdate(final Context context) {
        if (!NetworkUtil.isNetworkConnected(context)) {
            Utils.toast(context, "当前无网络");
            return;
        }

        Map<String, Object> params = buildRequestParams(context, false);
        if (params == null) {
            Utils.toast(context, "检测更新失败");
            return;
        }
        String url = AppConfig.getBaseUrl();
        ApiHandler.getBaseApi(context).sysconfig(url + "/app/sysconfig", params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SysConfig>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull SysConfig sysConfig) {
                        if (sysConfig != null) {
                            try {
                                // The cache is rewritten from the parsed object rather than the
                                // raw response, so response fields that SysConfig lacks are
                                // dropped.
                                FileUtil.StringToFile(new Gson().toJson(sysConfig), getSysConfigFile(context), "utf-8");
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            boolean update = false;
                            boolean silent = false;
                            if (sysConfig.update_info != null && sysConfig.update_info.has_update) {
                                update = true;
                            }
                            if (sysConfig.update_info != null) {
                                silent = sysConfig.update_info.silent;
                            }
                            // Stored even when no update exists, so a missing update_info resets
                            // the flag to false.
                            PreferenceUtil.setSharePref(context, "pref_silent_update", silent);
                            if (update) {
                                // The broadcast is limited to this app's package; the return skips
                                // the no-update toast.
                                Intent intent = new Intent("com.valletix.jalrorix.ACTION_SHOW_UPDATE").setPackage(context.getPackageName());
                                context.sendBroadcast(intent);
                                return;
                            }
                        }
                        // Reached for a null config or when no update is flagged.
                        Utils.toast(context, "未检测到更新");
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        e.printStackTrace();
                        Utils.toast(context, "未检测到更新");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 后台静默请求sysconfig
     */
    public static void syncInBackground(final Context context) {
        // Runs requestSysConfig on an io thread with no callback and silent false; the empty
        // subscribe ignores the emitted value.
        io.reactivex.Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                SysConfigTask sysConfigTask = new SysConfigTask(context);
                sysConfigTask.requestSysConfig(null, false);
                return true;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Sends one analytics event per request outcome and attaches the request JSON as a property.
     */
    private void trackRequestStatus(boolean isSuccess, String request) {
        HashMap properties = new HashMap<>();
        properties.put("status_name", isSuccess ? "sysconfig请求成功" : "sysconfig请求失败");
        properties.put("reqeuestparameters", request);
        ThinkingAnalyticsHelper.trackEvent("nb_app_status", properties);
    }

    /**
     * 同步请求sysconfig并处理结果，需在后台线程调用
     */
    public void requestSysConfig(SysConfigCallback callback, boolean silent) {
        Logger.i("SysConfigTask", "sysConfig begin");
        // Bundled pages are restored before page versions are read, so the request reports what is
        // installed after that step.
        checkLocalResources();
        Gson gson = new Gson();
        // required true adds the installed page versions; the same string is posted and also
        // attached to the analytics event.
        String request = gson.toJson(buildRequestParams(context, true));
        // When offline, failure is reported to analytics and to the callback, and everything else,
        // including onFinish, is skipped.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Logger.e("SysConfigTask", "no network");
            trackRequestStatus(false, request);
            if (callback != null) {
                callback.onError("no network");
            }
            return;
        }

        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, request);
        Request okRequest = new Request.Builder()
                .post(body)
                .cacheControl(CacheControl.FORCE_NETWORK)
                .url(AppConfig.getBaseUrl() + "/app/sysconfig")
                .build();
        // Kept in the field so that downloadPage, reached later through applyAppPages, reuses
        // these 5 s connect and 10 s read and write timeouts.
        okHttpClient = NetWorkHelper.getOkHttpBuilder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .build();

        try {
            Response response = okHttpClient.newCall(okRequest).execute();
            if (!response.isSuccessful()) {
                response.close();
                trackRequestStatus(false, request);
                if (callback != null) {
                    callback.onError(response.message());
                }
                return;
            }
            // The whole body is read into memory and decoded as UTF-8 before parsing.
            String json = new String(response.body().bytes(), "utf-8");
            if (response.body() != null) {
                response.body().close();
            }
            SysConfig sysConfig = Utils.parseJsonString(json, SysConfig.class);
            // A body that does not parse counts as a failure, yet onError receives the HTTP
            // message of the successful response.
            if (sysConfig == null) {
                Logger.e("SysConfigTask", "error response");
                trackRequestStatus(false, request);
                if (callback != null) {
                    callback.onError(response.message());
                }
            } else {
                Logger.i("SysConfigTask", "response success");
                // Subscribers are notified before the file cache and the preferences are written,
                // so reading getSysConfig or those preferences from a subscriber may still return
                // the previous values.
                EventBus.getDefault().post(new SysConfigHolder(sysConfig));
                // The raw response JSON is cached here, whereas checkForUpdate re-serializes the
                // parsed object.
                FileUtil.StringToFile(json, getSysConfigFile(context), "utf-8");
                NetWorkHelper.getInstance().updateHttpsDomains(sysConfig.domain_https);
                PreferenceUtil.setSharePref(context, "theme_color", sysConfig.theme_color == null ? "" : sysConfig.theme_color);
                PreferenceUtil.setSharePref(context, "useLocalWeb", sysConfig.useLocalWeb);
                // The preference key differs from the config field name; readers must use the key
                // shown here.
                PreferenceUtil.setSharePref(context, "exercise_commit_by_http_and_websocket", sysConfig.exercise_commit_only_by_http);
                PreferenceUtil.setHttpDnsEnable(context, sysConfig.httpdns);
                trackRequestStatus(true, request);
                // onSuccess fires before pages and any update package are downloaded, so those
                // changes may not be on disk yet when it runs.
                if (callback != null) {
                    callback.onSuccess(sysConfig);
                }
                Logger.e("dev", " sysConfig onSuccess");
                //app_page 处理
                if (sysConfig.app_page != null) {
                    // Runs synchronously, so each page download blocks this thread before the
                    // update check.
                    applyAppPages(sysConfig.app_page);
                }
                boolean update = false;
                boolean silentUpdate = false;
                if (sysConfig.update_info != null && sysConfig.update_info.has_update) {
                    update = true;
                }
                if (sysConfig.update_info != null && sysConfig.update_info.silent) {
                    silentUpdate = true;
                }
                if (update) {
                    PreferenceUtil.setSharePref(context, "hasUpdate", update);
                    // With a diff URL, auto-download follows the silent flag; without one it
                    // always downloads. For example, diff_url set with silent false gives
                    // autoDownload false, so the callback is told at once and nothing is
                    // downloaded.
                    boolean autoDownload = !TextUtils.isEmpty(sysConfig.update_info.diff_url) ? silentUpdate : true;
                    if (autoDownload && NetworkUtil.isWiFi(context)) {
                        // WiFi网络下先在后台下载升级包
                        String url = !TextUtils.isEmpty(sysConfig.update_info.diff_url) ? sysConfig.update_info.diff_url : sysConfig.update_info.url;
                        //未下载过 自动下载升级包
                        File file = UpdateDialogActivity.getDownloadFile(url);
                        // A _tmp sibling of the target file is passed to NetworkUtil.download
                        // together with the target.
                        File fileTmp = new File(file.getAbsolutePath() + "_tmp");
                        // An existing package skips the download; onUpdateAvailable fires only
                        // when the package exists afterwards.
                        boolean isApkExists = file.exists() || NetworkUtil.download(NetWorkHelper.getOkHttpClient(), url, file, fileTmp);
                        if (isApkExists && callback != null) {
                            callback.onUpdateAvailable();
                        }
                    } else {
                        // 直接通知有可用更新
                        if (callback != null) {
                            callback.onUpdateAvailable();
                        }
                    }
                }
                // onFinish is reached only on the success path; the offline and failed-response
                // paths end with onError alone.
                if (callback != null) {
                    callback.onFinish();
                }
            }
        } catch (Exception e) {
            // Exceptions caught here are not tracked in analytics, unlike the other failure paths.
            Logger.e(e, "sysConfig error");
            if (callback != null) {
                callback.onError(e.getMessage());
            }
        }
        Logger.i("SysConfigTask", "sysConfig finish");
    }

    /**
     * Each callback runs on the thread that called requestSysConfig. On success the order is
     * onSuccess, then onUpdateAvailable when applicable, then onFinish. An exception thrown after
     * onSuccess, including one from a callback, still leads to onError, so onError can follow
     * onSuccess.
     */
    public interface SysConfigCallback {
        /**
         * 有新版本需要更新
         */
        void onUpdateAvailable();

        /**
         * 请求成功
         */
        void onSuccess(SysConfig sysConfig);

        /**
         * 请求失败
         */
        void onError(String error);

        /**
         * 请求成功且处理结束后回调
         */
        void onFinish();
    }

}
