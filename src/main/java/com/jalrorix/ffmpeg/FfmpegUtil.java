/*
 * Loads the native ffmpeg libraries when the class loads and exposes native calls to run a command
 * and read its configuration. Native code reports progress through progress, which forwards to the
 * listener if one is set.
 */
package com.jalrorix.ffmpeg;

import android.support.annotation.Keep;

@Keep
public class FfmpegUtil {

    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("ffmpegcmd");
    }

    ProgressListener callback;

    public void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    @Keep
    public void progress(int pos) {
        if (callback != null) {
            callback.onProgress(pos);
        }
    }

    public interface ProgressListener {
        void onProgress(int pos);
    }

    public native void setDebug(boolean debug);

    public native String getFFmpegConfig();

    public native int ffmpegRun(String[] command);
}
