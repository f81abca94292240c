package com.jalrorix.util;

import android.util.Log;

/**
 * The app's log, under one tag unless a caller names its own.
 */
public class Logger {
    private static final String TAG = "booksapp";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
