package com.calroza.booksapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.PictureStoreApp;
import com.calroza.booksapp.model.ExerciseOption;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.constant.Events;
import com.jalrorix.tools.ThinkingAnalyticsHelper;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.MD5Util;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's settings: the server's address and its pages, and the tracking of taps.
 */
public class AppConfig {

    /**
     * The app server's root: the test or the live server as the "isTestEnv" setting says, each
     * with its own address setting ("test_base_url", "base_url") over the built-in one.
     */
    public static String getBaseUrl() {
        Context context = PictureStoreApp.getInstance();
        if (PreferenceUtil.getSharePref(context, "isTestEnv", true)) {
            return PreferenceUtil.getSharePref(context, "test_base_url", context.getString(R.string.test_base_url));
        }
        return PreferenceUtil.getSharePref(context, "base_url", context.getString(R.string.base_url));
    }

    /** The address whose web pages share the app's session cookie. */
    public static String getCookieUrl() {
        return getBaseUrl();
    }

    public static String getPrivacyUrl() {
        return getBaseUrl() + "/page/privacy.html";
    }

    public static String getTermsUrl() {
        return getBaseUrl() + "/page/terms.html";
    }

    /** Bytes kept in the app's cache folders. */
    public static long getCacheSize(Context context) {
        return FileUtil.getDirSize(context.getCacheDir()) + FileUtil.getDirSize(context.getExternalCacheDir());
    }

    /** Empties the app's cache folders. */
    public static void clearCache(Context context) throws IOException {
        for (File dir : new File[]{context.getCacheDir(), context.getExternalCacheDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (!FileUtil.deleteDir(file)) {
                    throw new IOException("cannot delete " + file);
                }
            }
        }
    }

    /** Starts the app again from its launcher screen, closing every open one. */
    public static void restartApp(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /** Whether a screen of the named class is open. */
    public static boolean isActivityOpen(Context context, String className) {
        for (Activity activity : PictureStoreApp.getInstance().getActivities()) {
            if (activity.getClass().getName().equals(className) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Reports a tap on an item with this action. */
    public static void trackAction(JsonObject action) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("action", String.valueOf(action));
        ThinkingAnalyticsHelper.trackEvent(Events.TA_EVENT_NB_APP_CLICK, properties);
    }

    /** Reports that a lesson step starts (start true) or ends. */
    public static void trackStudy(boolean start, String name, String category, String studyContext) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("name", name);
        properties.put("category", category);
        properties.put("context", studyContext);
        ThinkingAnalyticsHelper.trackEvent(start ? Events.TA_EVENT_NB_APP_VIEW_ENTER : Events.TA_EVENT_NB_APP_VIEW_CLOSE, properties);
    }

    /**
     * A file of a lesson: the step's JSON for a step name ("word", "reading", "video"), or the
     * downloaded copy of a URL.
     */
    public static File getLessonFile(String typeOrUrl, long lessonItemId) {
        File dir = new File(PictureStoreApp.getInstance().getFilesDir(), "lesson/" + lessonItemId);
        dir.mkdirs();
        return new File(dir, typeOrUrl.contains("/") ? MD5Util.md5(typeOrUrl) : typeOrUrl);
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(long current, long total);

        void onFinish(boolean result);

        void onCancel();
    }

    /**
     * Downloads url to toPath in the background, reporting progress on the main thread; the task
     * can be cancelled.
     */
    public static AsyncTask downloadFile(Context context, String url, String toPath, DownloadListener listener) {
        AsyncTask<Void, Long, Boolean> task = new AsyncTask<Void, Long, Boolean>() {
            @Override
            protected void onPreExecute() {
                listener.onStart();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                File file = new File(toPath);
                File tmp = new File(toPath + "_tmp");
                Request request = new Request.Builder().url(url).build();
                try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return false;
                    }
                    long total = response.body().contentLength();
                    long current = 0;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            if (isCancelled()) {
                                return false;
                            }
                            out.write(buffer, 0, read);
                            current += read;
                            publishProgress(current, total);
                        }
                    }
                    return tmp.renameTo(file);
                } catch (Exception e) {
                    Logger.e(e, "download " + url);
                    return false;
                } finally {
                    tmp.delete();
                }
            }

            @Override
            protected void onProgressUpdate(Long... values) {
                listener.onProgress(values[0], values[1]);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                listener.onFinish(result);
            }

            @Override
            protected void onCancelled() {
                listener.onCancel();
            }
        };
        return task.execute();
    }

    /** The user agreement and privacy policy page. */
    public static String getPolicyUrl() {
        return getPrivacyUrl();
    }

    public static String getAgreementUrl() {
        return getTermsUrl();
    }

    /** Whether the screen in front is of the named class. */
    public static boolean isTopActivity(Context context, String className) {
        List<Activity> activities = PictureStoreApp.getInstance().getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i).getClass().getName().equals(className);
            }
        }
        return false;
    }

    public static boolean isLogin() {
        return Utils.isLogin(PictureStoreApp.getInstance());
    }

    /** Keeps the account of a login answer: its user id, session, nickname and phone. */
    public static void saveLoginInfo(Context context, JsonObject login) {
        String userId = login.get("userid").getAsString();
        PreferenceUtil.setSharePref(context, "user_id", userId);
        PreferenceUtil.setSharePref(context, "sessionid", login.get("sessionid").getAsString());
        if (login.has("nick_name")) {
            PreferenceUtil.setSharePref(context, "nick_name_" + userId, login.get("nick_name").getAsString());
        }
        if (login.has("phonenum")) {
            PreferenceUtil.setSharePref(context, "user_phone", login.get("phonenum").getAsString());
            // the login screens fill in the phone from this file, which outlives the app
            FileUtil.saveDeviceFile(login.get("phonenum").getAsString(), "device_PicBook.txt");
        }
    }

    public static void onUserLogin(Context context) {
        PictureStoreApp.loggedIn = true;
    }

    /** The signature of a request's sorted values. */
    public static String sign(String text) {
        return MD5Util.md5(text);
    }

    /** Shuffles a quiz exercise's options, so that the right one is not always in the same place. */
    public static void prepareOptions(List<ExerciseOption> options) {
        Collections.shuffle(options);
    }

    /** Whether a question's audio may play: not while the device's media sound is off. */
    public static boolean canPlayAudio(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0;
    }
}
