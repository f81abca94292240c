/*
 * Supplies the audio side of SaveWorkActivity: its layout, work type 1, and a cover chosen with
 * the image selector, limited to one picture. files sends the recording from the path extra as
 * audio and adds the cover only after one has been picked.
 */
package com.jalrorix.hfx.ui;

import android.content.Intent;

import com.jalrorix.hfx.R;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.tools.GlideUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Submits a recorded story (extras path, title) with a cover photo from the image picker.
 */
public class SaveAudioActivity extends SaveWorkActivity {
    /**
     * Request code that ties the selector's answer to pickCover.
     */
    private static final int PICK_COVER = 1;

    @Override
    int layout() {
        return R.layout.hfx_activity_save_audio;
    }

    @Override
    int type() {
        return 1;
    }

    @Override
    void pickCover() {
        startActivityForResult(new Intent(this, ImageSelectorActivity.class).putExtra("max_select_count", 1), PICK_COVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_COVER && resultCode == RESULT_OK && data != null) {
            // Only the first result's path is used; a cancelled or empty pick keeps any earlier
            // cover.
            ArrayList<ImageSelectorActivity.Result> results = data.getParcelableArrayListExtra("result_list");
            if (results != null && !results.isEmpty()) {
                cover = new File(results.get(0).path);
                GlideUtil.loadImage(this, cover, photoView);
            }
        }
    }

    @Override
    Map<String, File> files() {
        Map<String, File> files = new HashMap<>();
        files.put("audio", new File(getIntent().getStringExtra("path")));
        if (cover != null) {
            // The cover part is left out of the upload until a photo is picked.
            files.put("cover", cover);
        }
        return files;
    }
}
