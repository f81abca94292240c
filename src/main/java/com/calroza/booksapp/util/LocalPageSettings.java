package com.calroza.booksapp.util;

import android.content.Context;

import com.jalrorix.commonlib.event.PicRefreshUserInfo;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Per-device settings of the web pages, and the local login state.
 */
public class LocalPageSettings {

    public static boolean isPageEnabled(Context context, String page) {
        return PreferenceUtil.getSharePref(context, "page_enabled_" + page, true);
    }

    public static void setPageEnabled(Context context, String page, boolean enabled) {
        PreferenceUtil.setSharePref(context, "page_enabled_" + page, enabled);
    }

    /** Forgets the logged-in user here; screens showing the account reload. */
    public static void logout(Context context) {
        PreferenceUtil.setSharePref(context, "user_id", "");
        PreferenceUtil.setSharePref(context, "sessionid", "");
        EventBus.getDefault().postSticky(new PicRefreshUserInfo());
    }

    /** The session of the user when that user is the one logged in here, else "". */
    public static String getToken(Context context, String userId) {
        return !userId.isEmpty() && userId.equals(Utils.getLoginUserId(context)) ? PreferenceUtil.getSessionId(context) : "";
    }
}
