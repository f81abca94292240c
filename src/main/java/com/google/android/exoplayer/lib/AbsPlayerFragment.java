/*
 * Defines the base contract a video player fragment offers its host. Setters store the host's
 * click and event listeners in protected fields for a subclass to wire into its views, and
 * subclasses must implement controls visibility and play-when-ready. Two callback interfaces carry
 * player state out: one for control and playback milestones, the other for playback details such
 * as duration, errors, buffering and user requests.
 */
package com.google.android.exoplayer.lib;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class AbsPlayerFragment extends Fragment {

    protected Listener listener;
    protected PlaybackListener playbackListener;
    /**
     * Starts true; the subclass in this document sets it false when the player reports an error.
     */
    protected boolean enabled = true;
    protected Uri uri;
    protected String thumbnail;
    protected String title;
    protected boolean autoPlay;
    protected View.OnClickListener navigationClickListener;
    protected View.OnClickListener fullScreenClickListener;

    public void setNavigationClickListener(View.OnClickListener navigationClickListener) {
        this.navigationClickListener = navigationClickListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setFullScreenClickListener(View.OnClickListener fullScreenClickListener) {
        this.fullScreenClickListener = fullScreenClickListener;
    }

    public abstract void setControlsVisibility(int visibility);

    public abstract void setPlayWhenReady(boolean playWhenReady);

    /**
     * What the player shows and does, for the host to act on; this class never calls them itself.
     */
    public interface Listener {
        void onControlsShown();

        void onControlsHidden();

        void onStarted();

        void onPaused();

        void onFinished();
    }

    /**
     * The subclass checks this field for null before each call, so it may stay unset.
     */
    public interface PlaybackListener {

        void onEnded();

        void onPositionReady(long position);

        void onError(Exception ex);

        void onPlayingChanged(boolean playing);

        void onRetry();

        void onBufferingChanged(boolean buffering);

        void onContactSupport();

        void onDismissed();

        void onUnmuteRequested();
    }
}
