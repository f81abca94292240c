package com.google.android.exoplayer.lib;

import android.content.Context;

import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;

import java.util.Locale;

/**
 * Texts for the metered-data hint: the video's size and length, and the kind of network.
 */
public class MediaInfoFormatter {

    /**
     * E.g. 12900000 bytes gives "12.3MB".
     */
    public static String formatSize(long bytes) {
        return Utils.formatLengthString(bytes);
    }

    /**
     * E.g. 125000 ms gives "02:05" and 3725000 ms gives "1:02:05".
     */
    public static String formatDuration(int millis) {
        int seconds = millis / 1000;
        if (seconds >= 3600)
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * "WIFI", "MOBILE" for any other connected network, or "NONE".
     */
    public static String getNetworkType(Context context) {
        if (NetworkUtil.isWiFi(context))
            return "WIFI";
        return NetworkUtil.isNetworkConnected(context) ? "MOBILE" : "NONE";
    }
}
