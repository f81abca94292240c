package com.jalrorix.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.StatFs;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calroza.booksapp.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.baseutil.R;
import com.umeng.analytics.AnalyticsConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the app's screens.
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, int resId) {
        toast(context, context.getString(resId));
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /** A byte count as B, KB, MB or GB with one decimal. */
    public static String formatLengthString(long length) {
        if (length < 1024) {
            return length + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = length / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** A debuggable build talks to the development config and keeps its own page versions. */
    public static boolean isDev(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The parsed file, or null when it is missing or not valid JSON. */
    public static <T> T parseJsonFile(File file, Class<T> type) {
        try {
            return parseJsonString(FileUtil.FileToString(file, "utf-8"), type);
        } catch (Exception e) {
            Logger.e(e, "parse " + file);
            return null;
        }
    }

    /** The parsed text, or null when it is not valid JSON. */
    public static <T> T parseJsonString(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            Logger.e(e, "parse json");
            return null;
        }
    }

    /** Percent-encodes the characters of a URL that are not plain ASCII, and spaces. */
    public static String encodeString(String url) {
        StringBuilder out = new StringBuilder();
        for (char c : url.toCharArray()) {
            if (c > 0x7f || c == ' ') {
                try {
                    out.append(URLEncoder.encode(String.valueOf(c), "utf-8").replace("+", "%20"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** Opens this app's page in the app store. */
    public static void openMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            toast(context, "未找到应用市场");
        }
    }

    /** Hands a downloaded APK to the system installer. */
    public static void installApp(Context context, File apk) {
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The logged-in user's id, "" when nobody is logged in. */
    public static String getLoginUserId(Context context) {
        return PreferenceUtil.getSharePref(context, "user_id", "");
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(getLoginUserId(context));
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The device and the app, as JSON for the web pages. */
    public static String getSystemMessage(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonObject json = new JsonObject();
        json.addProperty("command", "system_info");
        json.addProperty("os", "android");
        json.addProperty("os_version", Build.VERSION.RELEASE);
        json.addProperty("brand", Build.BRAND);
        json.addProperty("model", Build.MODEL);
        json.addProperty("screen_width", metrics.widthPixels);
        json.addProperty("screen_height", metrics.heightPixels);
        json.addProperty("tablet", isTablet(context));
        json.addProperty("network", NetworkUtil.isWiFi(context) ? "wifi" : NetworkUtil.isNetworkConnected(context) ? "mobile" : "none");
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.addProperty("app_version", info.versionName);
            json.addProperty("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        json.addProperty("user_id", getLoginUserId(context));
        // the same, grouped as the customer service's device text reads it
        JsonObject hardware = new JsonObject();
        hardware.addProperty("brand", Build.BRAND);
        hardware.addProperty("model", Build.MODEL);
        hardware.addProperty("resolution", metrics.widthPixels + "x" + metrics.heightPixels);
        StatFs stat = new StatFs(context.getFilesDir().getPath());
        hardware.addProperty("storage", formatLengthString(stat.getAvailableBytes()) + "/" + formatLengthString(stat.getTotalBytes()));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        hardware.addProperty("memory", formatLengthString(memory.availMem) + "/" + formatLengthString(memory.totalMem));
        JsonObject app = new JsonObject();
        app.addProperty("cache_size", formatLengthString(AppConfig.getCacheSize(context)));
        app.add("app_version", json.get("app_version"));
        app.add("app_version_code", json.get("version_code"));
        app.addProperty("app_channel", AnalyticsConfig.getChannel(context));
        JsonObject sys = new JsonObject();
        sys.addProperty("os_name", "Android");
        sys.add("os_version", json.get("os_version"));
        sys.add("network", json.get("network"));
        json.add("hardware", hardware);
        json.add("app_env", app);
        json.add("sys_env", sys);
        return json.toString();
    }

    /** A toast with the app's icon on its blue card. */
    public static void toast2(Context context, String text) {
        LinearLayout layout = new LinearLayout(context);
        layout.setId(R.id.ntoast_layout_id2);
        layout.setBackgroundResource(R.drawable.toast_bg2);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp2px(context, 12);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.toast_icon);
        layout.addView(icon);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toast_size));
        textView.setPadding(padding, 0, 0, 0);
        layout.addView(textView);
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /** Now as yyyyMMdd_HHmmss, for file names. */
    public static String formatCurrentTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static String getBaseUrl(Context context) {
        return AppConfig.getBaseUrl();
    }

    /** The server for calls that want https: the client goes over https to the domains that the server's config names. */
    public static String getBaseHttpsUrl(Context context) {
        return getBaseUrl(context);
    }

    /** The first DNS server that the system names (net.dns1), "" when there is none to read. */
    public static String getLocalDNS() {
        try {
            Process process = Runtime.getRuntime().exec("getprop net.dns1");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            }
        } catch (IOException e) {
            return "";
        }
    }
}
