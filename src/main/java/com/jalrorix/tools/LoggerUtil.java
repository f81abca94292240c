package com.jalrorix.tools;

import com.jalrorix.util.Logger;

/**
 * Short log calls for the libraries' code; they go to the app's Logger.
 */
public class LoggerUtil {

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void d(String tag, String msg) {
        Logger.d(tag, msg);
    }

    public static void e(String msg) {
        Logger.e(msg);
    }
}
