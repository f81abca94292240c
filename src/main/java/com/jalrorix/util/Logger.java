package com.jalrorix.util;

import android.util.Log;

import com.calroza.booksapp.base.PictureStoreApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The app's log, under one tag unless a caller names its own. Each line also goes to the log file
 * files/log/app.log, which UploadLogUtil sends to the server.
 */
public class Logger {
    private static final String TAG = "booksapp";

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        write("V", tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
        write("D", TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        write("I", tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        write("W", tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
        write("E", TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
        write("E", TAG, msg + "\n" + Log.getStackTraceString(throwable));
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
        write("I", TAG, msg);
    }

    private static synchronized void write(String level, String tag, String msg) {
        if (PictureStoreApp.getInstance() == null) {
            return;
        }
        File dir = new File(PictureStoreApp.getInstance().getFilesDir(), "log");
        dir.mkdirs();
        try (FileWriter out = new FileWriter(new File(dir, "app.log"), true)) {
            out.write(level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log file", e);
        }
    }
}
