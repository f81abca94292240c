package com.jalrorix.tools;

import android.content.Context;

import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.util.network.NetWorkHelper;

import io.reactivex.Flowable;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file to the object store under the token's object key: a PROGRESS event when it
 * starts, a RESULT event with the key when it is stored. The store is the token's host.
 */
public class OssUploadUtil {

    public static Flowable<OssEvent> getOssObservable(Context context, OssToken token) {
        return Flowable.create(emitter -> {
            emitter.onNext(new OssEvent(OssEvent.OssEventType.PROGRESS, token.objectKey));
            Request request = new Request.Builder().url(token.host + token.objectKey)
                    .put(RequestBody.create(MediaType.parse("application/octet-stream"), token.uploadFile)).build();
            try (Response response = NetWorkHelper.getOkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new java.io.IOException("upload failed: " + response.code());
                }
            }
            emitter.onNext(new OssEvent(OssEvent.OssEventType.RESULT, token.objectKey));
            emitter.onComplete();
        }, io.reactivex.BackpressureStrategy.BUFFER);
    }
}
