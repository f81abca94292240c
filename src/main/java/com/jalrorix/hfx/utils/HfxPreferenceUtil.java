package com.jalrorix.hfx.utils;

import android.content.Context;

import com.jalrorix.util.PreferenceUtil;

/**
 * The settings of recorded works.
 */
public class HfxPreferenceUtil {

    /** The time in the video (ms) that the work's cover was taken from. */
    public static void saveVideoCoverTime(Context context, String objId, long time) {
        PreferenceUtil.setSharePref(context, "video_cover_time_" + objId, time);
    }
}
