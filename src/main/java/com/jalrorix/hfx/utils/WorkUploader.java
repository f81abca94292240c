/*
 * Commits a work in one Rx chain: it asks the server for an object-store token for a new random
 * folder, uploads each file into that folder in turn, writes each file's key into the work under
 * the map's key, then posts the work. The chain runs on the io scheduler and delivers the server's
 * reply on the main thread.
 */
package com.jalrorix.hfx.utils;

import android.content.Context;

import com.calroza.booksapp.util.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.tools.OssUploadUtil;

import java.io.File;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Submits a work: its files go to the object store in a folder of their own, then the work, with
 * each file's key under its name, to the server's /api/hfx/commit_work.
 */
public class WorkUploader {

    public static Observable<JsonElement> commit(Context context, JsonObject work, Map<String, File> files) {
        JsonObject params = new JsonObject();
        // A new UUID on each call gives each commit its own folder.
        params.addProperty("objectKey", "hfx/" + UUID.randomUUID());
        params.addProperty("item_id", work.get("type").getAsString());
        params.addProperty("bucket", "hfx");
        return ApiHandler.getBaseApi().OssTokenPost(AppConfig.getBaseUrl() + "/api/get_oss_token/", params).toObservable()
                .flatMap(token -> {
                    for (Map.Entry<String, File> file : files.entrySet()) {
                        // Each file uploads with its own clone so the shared token's objectKey
                        // stays the folder; folder hfx/<uuid> and a.mp4 give hfx/<uuid>/a.mp4.
                        OssToken one = token.clone();
                        one.objectKey = token.objectKey + "/" + file.getValue().getName();
                        one.uploadFile = file.getValue();
                        // blockingLast waits for each upload, so files go one after another, and a
                        // failed upload throws out of flatMap and ends the chain with an error.
                        OssUploadUtil.getOssObservable(context, one).blockingLast();
                        work.addProperty(file.getKey(), one.objectKey);
                    }
                    return ApiHandler.getBaseApi().commonJsonElementPost(AppConfig.getBaseUrl() + "/api/hfx/commit_work", work);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
