/*
 * Adds audio playback to exercise fragments. playAudio sends a URL to the host activity's player
 * and plays a cached local copy instead when one exists; stopAudio stops that same player.
 */
package com.calroza.booksapp.base;

import android.net.Uri;

import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.util.FileUtil;

import java.io.File;

public abstract class BaseExerciseFragment extends BaseFragment {

    public void playAudio(String url) {
        // Nothing plays while the fragment is detached or when AppConfig disallows audio.
        if (activity == null) {
            return;
        }
        if (!AppConfig.canPlayAudio(activity)) {
            return;
        }
        LoggerUtil.d("playAudio: " + url);
        File file = FileUtil.getCachedFile(activity, url);
        Uri uri = file.exists() ? Uri.fromFile(file) : Uri.parse(url);
        activity.getExoUtil().play(uri);
    }

    public void stopAudio() {
        activity.getExoUtil().stop();
    }
}
