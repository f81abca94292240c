package com.jalrorix.tools;

import android.content.Context;

import com.jalrorix.util.Logger;

import java.util.HashMap;

/**
 * Click events for the Mob analytics service: they are written to the log.
 */
public class MobUtil {

    public static void sendMobClick(Context context, String event) {
        Logger.i("mob", event);
    }

    public static void sendMobClick(Context context, String event, HashMap<String, String> params) {
        Logger.i("mob", event + " " + params);
    }
}
