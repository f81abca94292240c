package com.calroza.booksapp.util;

import android.content.Context;

import com.jalrorix.commonlib.event.PicRefreshUserInfo;
import com.jalrorix.util.PreferenceUtil;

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
}
