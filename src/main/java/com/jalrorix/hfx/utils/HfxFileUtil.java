package com.jalrorix.hfx.utils;

import android.content.Context;

import java.io.File;

/**
 * Where a recorded work keeps its files: its video and its cover picture.
 */
public class HfxFileUtil {

    private static File dir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "hfx");
        dir.mkdirs();
        return dir;
    }

    public static File getVideoFile(Context context, String objId) {
        return new File(dir(context), objId + ".mp4");
    }

    public static File getCoverFile(Context context, String objId) {
        return new File(dir(context), objId + "_cover.jpg");
    }
}
