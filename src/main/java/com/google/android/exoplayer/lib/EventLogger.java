/*
 * Implements the ExoPlayer player and media-source listener interfaces, so one instance can be
 * registered with both the player and its sources. The shown callbacks each write one line under a
 * shared tag: events go to debug level and failures to error level. Most lines name only the
 * event, and a few add their arguments.
 */
package com.google.android.exoplayer.lib;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.jalrorix.util.Logger;

import java.io.IOException;

/**
 * Writes the player's and the source's events to the log, for debugging.
 */
public class EventLogger implements Player.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener {
    /**
     * Every log call here uses this tag, so all of the class's lines can be filtered together.
     */
    private static final String TAG = "EventLogger";

    /**
     * The track selector would name the selected tracks; the player reports none, so it is not
     * kept.
     */
    public EventLogger(DefaultTrackSelector trackSelector) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Logger.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // state is the raw Player.STATE_* value, so a ready player that should play logs "state
        // [true, 3]".
        Logger.d(TAG, "state [" + playWhenReady + ", " + state + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Logger.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Only the event name is logged; the new speed and pitch are not printed.
        Logger.d(TAG, "playbackParameters");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Logger.d(TAG, "timelineChanged");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Logger.e(TAG, "playerFailed " + e);
    }

    @Override
    public void onTracksChanged(TrackGroupArray ignored, TrackSelectionArray trackSelections) {
        // The selected tracks are not printed, only the fact that they changed.
        Logger.d(TAG, "tracksChanged");
    }

    @Override
    public void onLoadError(IOException error) {
        // Source load failures are logged at error level like player errors, with the exception's
        // string form.
        Logger.e(TAG, "loadError " + error);
    }
}
