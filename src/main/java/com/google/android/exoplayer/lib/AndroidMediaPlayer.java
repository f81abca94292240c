package com.google.android.exoplayer.lib;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

/**
 * Wraps android.media.MediaPlayer and keeps its state, so the fragment can ask what the player is
 * doing. A call that the state does not allow is skipped instead of reaching MediaPlayer, which
 * would answer it with error -38.
 */
public class AndroidMediaPlayer {

    public enum State {
        STATE_IDLE, STATE_INITIALIZED, STATE_PREPARING, STATE_PREPARED, STATE_STARTED,
        STATE_PAUSED, STATE_STOPPED, STATE_COMPLETED, STATE_ERROR, STATE_END
    }

    /**
     * MediaPlayer's callbacks, without the MediaPlayer argument.
     */
    public interface PlayerListener {
        void onPrepared();

        void onSeekComplete();

        void onVideoSizeChanged(int width, int height);

        void onCompletion();

        void onBufferingUpdate(int percent);

        void onError(int what, int extra);

        void onInfo(int what, int extra);
    }

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final PlayerListener listener;
    private State state = State.STATE_IDLE;
    /**
     * The last speed asked for. MediaPlayer starts playing when it gets a speed while paused, so it
     * is handed on only while playing and again at each start.
     */
    private PlaybackParams playbackParams;

    public AndroidMediaPlayer(int streamType, PlayerListener playerListener) {
        listener = playerListener;
        mediaPlayer.setAudioStreamType(streamType);
        mediaPlayer.setOnPreparedListener(mp -> {
            state = State.STATE_PREPARED;
            listener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            state = State.STATE_COMPLETED;
            listener.onCompletion();
        });
        // Returning true keeps MediaPlayer from reporting a completion after the error.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            state = State.STATE_ERROR;
            listener.onError(what, extra);
            return true;
        });
        mediaPlayer.setOnSeekCompleteListener(mp -> listener.onSeekComplete());
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> listener.onVideoSizeChanged(width, height));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> listener.onBufferingUpdate(percent));
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            listener.onInfo(what, extra);
            return true;
        });
    }

    public State getState() {
        return state;
    }

    private boolean isPrepared() {
        return state == State.STATE_PREPARED || state == State.STATE_STARTED
                || state == State.STATE_PAUSED || state == State.STATE_COMPLETED;
    }

    /**
     * A path or URL that cannot be set is reported through onError, as an I/O error.
     */
    public void setDataSource(String path) {
        try {
            mediaPlayer.setDataSource(path);
            state = State.STATE_INITIALIZED;
        } catch (IOException | RuntimeException e) {
            state = State.STATE_ERROR;
            listener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    public void prepareAsync() {
        if (state == State.STATE_INITIALIZED || state == State.STATE_STOPPED) {
            state = State.STATE_PREPARING;
            mediaPlayer.prepareAsync();
        }
    }

    public void start() {
        if (isPrepared()) {
            mediaPlayer.start();
            if (playbackParams != null)
                mediaPlayer.setPlaybackParams(playbackParams);
            state = State.STATE_STARTED;
        }
    }

    public void pause() {
        if (state == State.STATE_STARTED) {
            mediaPlayer.pause();
            state = State.STATE_PAUSED;
        }
    }

    public void stop() {
        if (isPrepared()) {
            mediaPlayer.stop();
            state = State.STATE_STOPPED;
        }
    }

    public void reset() {
        mediaPlayer.reset();
        state = State.STATE_IDLE;
    }

    public void release() {
        mediaPlayer.release();
        state = State.STATE_END;
    }

    public void seekTo(int ms) {
        if (isPrepared())
            mediaPlayer.seekTo(ms);
    }

    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    public void setPlaybackParams(PlaybackParams params) {
        playbackParams = params;
        if (state == State.STATE_STARTED)
            mediaPlayer.setPlaybackParams(params);
    }

    /**
     * Milliseconds; 0 before the player is prepared.
     */
    public int getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Milliseconds; 0 before the player is prepared, -1 for a live stream.
     */
    public int getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public boolean isPlaying() {
        return state == State.STATE_STARTED;
    }

    public boolean isLooping() {
        return mediaPlayer.isLooping();
    }

    /**
     * A prepared source without a duration is live.
     */
    public boolean isLiveStream() {
        return isPrepared() && mediaPlayer.getDuration() <= 0;
    }
}
