/*
 * Uploads log files on a new thread and reports the outcome as a LogEvent posted to EventBus's
 * default bus. uploadLog walks the chosen folders under the app's files dir and sends each file
 * through upload, collecting the server's JSON answers in order. The first failure ends the walk:
 * the event then carries only the error message, and result stays null.
 */
package com.jalrorix.tools;

import android.content.Context;

import com.calroza.booksapp.util.AppConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.util.network.NetWorkHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the app's log files (files/log) and crash files (files/crash) to the server; a LogEvent
 * tells the result: the server's answer for each file, or the error.
 */
public class UploadLogUtil {

    /**
     * result is set only when every upload succeeded; error holds the exception's message when one
     * threw.
     */
    public static class LogEvent {
        public JsonArray result;
        public String error;
    }

    public static void uploadLog(final Context context, final boolean appLogs, final boolean crashLogs) {
        new Thread(() -> {
            LogEvent event = new LogEvent();
            try {
                JsonArray result = new JsonArray();
                // A null name skips a folder that was not asked for: with appLogs false and
                // crashLogs true only crash is read. A missing folder lists as null and adds
                // nothing.
                for (String name : new String[]{appLogs ? "log" : null, crashLogs ? "crash" : null}) {
                    File[] files = name == null ? null : new File(context.getFilesDir(), name).listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        result.add(upload(file));
                    }
                }
                event.result = result;
            } catch (IOException | RuntimeException e) {
                event.error = e.getMessage();
            }
            // The event is posted from the worker thread, so subscribers run there unless their
            // thread mode asks for another.
            EventBus.getDefault().post(event);
        }).start();
    }

    // the server's answer, with the file's "file_path" on the server
    private static JsonObject upload(File file) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("text/plain"), file)).build();
        Request request = new Request.Builder().url(AppConfig.getBaseUrl() + "/api/upload_log").post(body).build();
        try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: " + response.code());
            }
            // An answer that is not JSON, or not an object, throws a RuntimeException here, which
            // uploadLog catches as an error.
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }
}
