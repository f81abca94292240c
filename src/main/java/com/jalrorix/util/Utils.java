package com.jalrorix.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
}
