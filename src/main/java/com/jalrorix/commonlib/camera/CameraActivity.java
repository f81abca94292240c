/*
 * Starts the camera app, which writes its photo through a FileProvider URI to a new file in the
 * external cache, and keeps no UI of its own. If the result is OK and the file exists, it posts
 * the path as a single ImageSelectorActivity.Result in an ImageSelectResultEvent. The event
 * carries the launching intent's "request_code", which defaults to 0. The activity finishes in
 * every case.
 */
package com.jalrorix.commonlib.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.jalrorix.commonlib.event.ImageSelectResultEvent;
import com.jalrorix.imageselector.ImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;

/**
 * Takes a photo with the camera app and posts it as the ImageSelectResultEvent of the caller's
 * "request_code".
 */
public class CameraActivity extends Activity {
    private File photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timestamp in the name keeps each capture from overwriting an earlier one.
        photo = new File(getExternalCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // The authority has to match a provider declared as the package name plus ".fileprovider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result alone is not taken as success: the file must also exist, since the photo is
        // written to that path.
        if (resultCode == RESULT_OK && photo.exists()) {
            ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
            result.path = photo.getAbsolutePath();
            EventBus.getDefault().post(new ImageSelectResultEvent(Collections.singletonList(result), getIntent().getIntExtra("request_code", 0)));
        }
        // Finishes even when the capture was cancelled, and then no event is posted.
        finish();
    }
}
