package com.jalrorix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Set;

/**
 * The app's settings, kept in the default shared preferences; get(context).getSP(name) opens a named file.
 */
public class PreferenceUtil {
    private final Context context;

    private PreferenceUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PreferenceUtil get(Context context) {
        return new PreferenceUtil(context);
    }

    public SharedPreferences getSP(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences sp(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getSharePref(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static int getSharePref(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static boolean getSharePref(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setSharePref(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static void setSharePref(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void setSharePref(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }

    public static void setSharePref(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * The logged-in user's id, or -1 when nobody is logged in.
     */
    public static long getLongLoginUserId(Context context) {
        String userId = getSharePref(context, "user_id", "");
        return TextUtils.isEmpty(userId) ? -1 : Long.parseLong(userId);
    }

    public static String getSessionId(Context context) {
        return getSharePref(context, "sessionid", "");
    }

    public static boolean isSyncCookie(Context context) {
        return getSharePref(context, "sync_cookie", false);
    }

    public static void setSyncCookie(Context context, boolean synced) {
        setSharePref(context, "sync_cookie", synced);
    }

    public static void setSplashAlias(Context context, String className) {
        setSharePref(context, "splash_alias", className);
    }

    public static void setHttpDnsEnable(Context context, boolean enable) {
        setSharePref(context, "httpdns", enable);
    }

    public static String getUserPhone(Context context, String key) {
        return getSharePref(context, key, "");
    }

    public static void saveUserPwd(Context context, String pwd) {
        setSharePref(context, "user_pwd", pwd);
    }

    public static void saveConfig(Context context, String key, String value) {
        setSharePref(context, key, value);
    }

    public static String getNickName(Context context, String userId) {
        return getSharePref(context, "nick_name_" + userId, "");
    }

    /** Unread customer service messages of the user. */
    public static int getUnreadKefuMsg(Context context, String userId) {
        return getSharePref(context, "unread_kefu_" + userId, 0);
    }

    /** Unread chat messages of the user. */
    public static int getUnreadImMsg(Context context, String userId) {
        return getSharePref(context, "unread_im_" + userId, 0);
    }

    /** Unread messages of the user in a chat group. */
    public static int getUnreadImGroupMsg(Context context, String groupId, String userId) {
        return getSharePref(context, "unread_im_group_" + groupId + "_" + userId, 0);
    }

    public static Set<String> getSharePrefSet(Context context, String key, Set<String> defValue) {
        return sp(context).getStringSet(key, defValue);
    }

    public static void setSharePrefSet(Context context, String key, Set<String> value) {
        sp(context).edit().putStringSet(key, value).apply();
    }
}
