/*
 * Supplies the video side of SaveWorkActivity: its layout, work type 2, and a cover frame chosen
 * in CoverActivity. The cover passes between the two screens as a file: both get it from
 * HfxFileUtil.getCoverFile with the same objId, the video file's name without its extension.
 */
package com.jalrorix.hfx.ui;

import android.content.Intent;

import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.tools.GlideUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Submits a recorded video (extras path, title) with a cover frame chosen in CoverActivity.
 */
public class SaveVideoActivity extends SaveWorkActivity {
    private static final int PICK_COVER = 1;

    @Override
    int layout() {
        return R.layout.hfx_activity_save_video;
    }

    @Override
    int type() {
        return 2;
    }

    private String objId() {
        String name = new File(getIntent().getStringExtra("path")).getName();
        // A path ending in clip_7.mp4 gives clip_7.
        return name.substring(0, name.lastIndexOf('.'));
    }

    @Override
    void pickCover() {
        startActivityForResult(new Intent(this, CoverActivity.class).putExtra("path", getIntent().getStringExtra("path"))
                .putExtra("objId", objId()), PICK_COVER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // No data is read from the result; RESULT_OK means CoverActivity wrote a frame to the
        // cover file for this objId.
        if (requestCode == PICK_COVER && resultCode == RESULT_OK) {
            cover = HfxFileUtil.getCoverFile(this, objId());
            GlideUtil.loadImage(this, cover, photoView);
        }
    }

    @Override
    Map<String, File> files() {
        Map<String, File> files = new HashMap<>();
        files.put("video", new File(getIntent().getStringExtra("path")));
        if (cover != null) {
            // The cover part is left out of the upload until CoverActivity has returned OK.
            files.put("cover", cover);
        }
        return files;
    }
}
