/*
 * Picks images and uploads them for one object id. pickImage opens the selector, and the chosen
 * results either go straight to selectCallback through dispatchResults or are turned by
 * buildUploads into a Flowable of UploadResult steps. The constructor decides the upload path:
 * with an OssToken each file goes through OssUploadUtil, otherwise each file is posted as
 * multipart form data to the stored url. Files are handled one at a time in list order. Each gives
 * a progress step and then a completion step, and any failure ends the stream with an error.
 */
package com.calroza.booksapp.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.google.gson.Gson;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.tools.OssUploadUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.network.NetWorkHelper;

import java.io.File;
import java.util.List;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The images of a page's upload or choice: picks them, uploads them (to the page's url, or to the
 * object store with an OSS token) and tells the page through its callback.
 */
public class ImgUploadHelper {
    /**
     * Starts the picker, and is passed to the login check and to the OSS upload.
     */
    private final Activity activity;
    private final String objId;
    /**
     * Set only by the OSS constructor; buildUploads takes the object store path whenever this is
     * non-null.
     */
    private OssToken ossToken;
    /**
     * Target of the multipart posts; only the HTTP constructor sets it.
     */
    private String url;
    /**
     * Set only by the selection constructor, so dispatchResults must only be called on a helper
     * built that way.
     */
    private ImageSelectCallback selectCallback;
    HttpUploadCallback httpCallback;
    OssUploadCallback ossCallback;
    String site;

    public interface HttpUploadCallback {
        void onUploaded(String localPath, String url, String key, String sha1, String ossHost, String ossBucket,
                        String ossObjectKey, String ossPolicy);
    }

    public interface OssUploadCallback {
        void onUploaded(String localPath, String fid, String site, String key, String ossHost, String ossBucket,
                        String ossObjectKey, String ossPolicy, int width, int height, long fileSize);
    }

    public interface ImageSelectCallback {
        void onChosen(String objId, String localPath, String url, String key, String ossHost, String ossBucket,
                      String ossObjectKey, String ossPolicy);
    }

    /** One step of an upload: code 0 progress, -2 an HTTP upload done, -3 an OSS upload done. */
    public static class UploadResult {
        public int code;
        /**
         * Zero-based position of the file in the chosen list, with total as the list size; the
         * second of three files gives index 1 and total 3.
         */
        public int index;
        public int total;
        /**
         * doneBytes is 0 on progress steps and the whole file length on completion steps; step
         * sets totalBytes to the file length every time.
         */
        public long doneBytes;
        public long totalBytes;
        public String localPath;
        public String key;
        public String fileName;
        /**
         * Created up front so a step without a server reply still holds an object with null
         * fields; only the HTTP completion step replaces it.
         */
        public Response response = new Response();
        /**
         * Filled only on the OSS path; steps from the HTTP path leave its fields unset.
         */
        public OssInfo ossInfo = new OssInfo();

        public static class Response {
            public String web_url;
            public String img_name;
        }

        public static class OssInfo {
            public String ossHost;
            public String ossBucket;
            public String ossObjectKey;
            public String ossPolicy;
            public int width;
            public int height;
            public long fileSize;
        }
    }

    public static class UploadException extends Exception {
        public UploadException(String message) {
            super(message);
        }
    }

    public ImgUploadHelper(Activity activity, String objId, int width, int height, String url, HttpUploadCallback callback) {
        this.activity = activity;
        this.objId = objId;
        this.url = url;
        httpCallback = callback;
    }

    public ImgUploadHelper(Activity activity, String objId, String site, int width, int height, OssToken token, OssUploadCallback callback) {
        this.activity = activity;
        this.objId = objId;
        this.site = site;
        ossToken = token;
        ossCallback = callback;
    }

    public ImgUploadHelper(Activity activity, String objId, int width, int height, String mode, ImageSelectCallback callback) {
        this.activity = activity;
        this.objId = objId;
        selectCallback = callback;
    }

    /** Opens the image picker; its choice comes back to the screen with request code 400. */
    public void pickImage(int max) {
        // The selector gets the maximum count as an extra, and the screen must hand its result
        // back to this helper by matching the request code.
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class)
                .putExtra("max_select_count", max).putExtra("request_code", 400), 400);
    }

    /** Tells the page about each chosen image. */
    public void dispatchResults(List<ImageSelectorActivity.Result> results) {
        for (ImageSelectorActivity.Result result : results) {
            selectCallback.onChosen(objId, result.path, Uri.fromFile(new File(result.path)).toString(), null, null, null, null, null);
        }
    }

    public String getPathFromIntent(Intent data) {
        return data == null || data.getData() == null ? null : data.getData().getPath();
    }

    public Flowable<UploadResult> buildUploads(List<ImageSelectorActivity.Result> results) {
        // The path is chosen on each call from the token field.
        return ossToken != null ? buildOssUploads(results) : buildUploads(url, results);
    }

    /** Posts each image to the url; the answer's "web_url" and "img_name" come back to the page. */
    public Flowable<UploadResult> buildUploads(String url, List<ImageSelectorActivity.Result> results) {
        // concatMap subscribes to the next file's upload only after the previous one completes, so
        // the steps arrive grouped by file in index order.
        return Flowable.range(0, results.size()).concatMap(i -> Flowable.<UploadResult>create(emitter -> {
            // The login check runs for each file inside the emitter, so the exception thrown here
            // becomes the stream's error when that file's turn comes.
            if (!Utils.isLogin(activity)) {
                throw new UploadException("need login");
            }
            File file = new File(results.get(i).path);
            emitter.onNext(step(0, i, results.size(), file, 0));
            RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file)).build();
            // execute() blocks the subscribing thread until the reply arrives. try-with-resources
            // closes the response even when the status check below throws.
            try (okhttp3.Response response = NetWorkHelper.getOkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
                if (!response.isSuccessful()) {
                    // A non-success status ends the whole stream, so files after this one are not
                    // sent.
                    throw new UploadException("HTTP " + response.code());
                }
                UploadResult done = step(-2, i, results.size(), file, file.length());
                // The body is parsed as JSON into web_url and img_name; a field missing from the
                // reply stays null.
                done.response = new Gson().fromJson(response.body().string(), UploadResult.Response.class);
                emitter.onNext(done);
            }
            emitter.onComplete();
        }, io.reactivex.BackpressureStrategy.BUFFER));
    }

    /** Puts each image into the token's folder of the object store; the page hears its key, its size and the token's fields. */
    private Flowable<UploadResult> buildOssUploads(List<ImageSelectorActivity.Result> results) {
        return Flowable.range(0, results.size()).concatMap(i -> {
            if (!Utils.isLogin(activity)) {
                throw new UploadException("need login");
            }
            File file = new File(results.get(i).path);
            OssToken token = ossToken.clone();
            // The file name is appended to the clone's key, so key books/12 with a.jpg gives
            // books/12/a.jpg; the field of ossToken itself is not reassigned here.
            token.objectKey = token.objectKey + "/" + file.getName();
            token.uploadFile = file;
            BitmapFactory.Options size = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading the pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), size);
            return OssUploadUtil.getOssObservable(activity, token).map(event -> {
                // Each OSS event becomes one step: a RESULT event is the completion (-3, with the
                // whole length done), and any other event is progress (0, no bytes).
                UploadResult result = step(event.type == OssEvent.OssEventType.RESULT ? -3 : 0, i, results.size(), file,
                        event.type == OssEvent.OssEventType.RESULT ? file.length() : 0);
                result.fileName = file.getName();
                result.key = event.objectKey;
                result.ossInfo.ossHost = token.host;
                result.ossInfo.ossBucket = token.bucket;
                // Both key fields take the objectKey from the event rather than the clone's key.
                result.ossInfo.ossObjectKey = event.objectKey;
                result.ossInfo.width = size.outWidth;
                result.ossInfo.height = size.outHeight;
                // The size and the bounds are read once per file but copied into every step,
                // progress steps included.
                result.ossInfo.fileSize = file.length();
                return result;
            });
        });
    }

    /**
     * Builds the fields every step shares; File.length() gives 0 for a missing file, so such a
     * step reports 0 total bytes.
     */
    private static UploadResult step(int code, int index, int total, File file, long done) {
        UploadResult result = new UploadResult();
        result.code = code;
        result.index = index;
        result.total = total;
        result.localPath = file.getAbsolutePath();
        result.doneBytes = done;
        result.totalBytes = file.length();
        return result;
    }
}
