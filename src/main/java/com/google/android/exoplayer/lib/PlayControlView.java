/*
 * Draws a player's control bar and keeps it in step with the SimpleExoPlayer that setPlayer
 * attaches, since the view listens to that player's events. Two posted runnables drive it.
 * hideAction hides the view 3 s after show, and is only scheduled while playing.
 * updateProgressAction refreshes the position, duration, seek bar and play icon, and schedules
 * itself again while the view is visible and playing. Taps, seek drags and player state changes
 * all go through show, hide or updateProgress, and hide cancels both runnables. The seek bar
 * counts in thousandths of the duration, and getDuration falls back to defaultDuration while the
 * player reports none.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * PlayerView's controls: play/pause, position, seek bar, duration, full screen and lock. They start
 * hidden; once shown they hide after 3 s while the video plays, and stay while it is paused, over
 * or failed.
 */
public class PlayControlView extends FrameLayout implements Player.EventListener {
    /**
     * The delay before hideAction runs; show only posts it while isPlaying is true.
     */
    private static final int SHOW_TIMEOUT_MS = 3000;

    public interface PlayPauseClickListener {
        void onPlayPauseClick();
    }

    private final View controlBar;
    private final ImageView playView;
    private final TextView positionView;
    private final SeekBar seekBar;
    private final TextView durationView;
    private final ImageView fullScreenView;
    private final ImageView lockView;
    private SimpleExoPlayer player;
    private PlayPauseClickListener playPauseClickListener;
    /**
     * Set by PlayerView; it is called with true or false only when show or hide actually changes
     * the visibility.
     */
    PlayerView.VisibilityListener visibilityListener;
    /**
     * PlayerView's shutter, hidden when the video is ready.
     */
    View shutterView;
    /**
     * While true the control bar is INVISIBLE, so it keeps its layout space. This view itself
     * still shows and hides as usual.
     */
    private boolean locked;
    /**
     * Milliseconds; the duration shown until the player knows it.
     */
    private long defaultDuration;

    /**
     * Posted by show and removed by show, hide and the start of a seek drag, so at most one hide
     * is pending.
     */
    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    /**
     * Reposted by updateProgress itself, so removing it stops the whole chain of refreshes.
     */
    private final Runnable updateProgressAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    public PlayControlView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.exo_play_control, this, true);
        controlBar = findViewById(R.id.control_bar);
        playView = findViewById(R.id.play_view);
        positionView = findViewById(R.id.play_time_view);
        seekBar = findViewById(R.id.seekbar);
        durationView = findViewById(R.id.play_duration_view);
        fullScreenView = findViewById(R.id.fullScreenView);
        lockView = findViewById(R.id.lock_unlock);
        // Starting GONE makes the first show report true to visibilityListener.
        setVisibility(GONE);
        // Without a listener the button toggles the player itself.
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseClickListener != null) {
                    playPauseClickListener.onPlayPauseClick();
                } else if (player != null) {
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                }
                // Refreshes the icon and restarts the hide countdown. The player's state event
                // then calls show again.
                show();
            }
        });
        // The progress is in thousandths of the duration: with a duration of 120000 ms, progress
        // 250 stands for 30000 ms.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the user's drags rewrite the label, using the same scaling as seekTo;
                    // progress 500 of 60000 ms shows 30000 ms.
                    positionView.setText(MediaInfoFormatter.formatDuration((int) (progress * getDuration() / 1000)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Stops both timers so the bar neither hides nor snaps back to the playback
                // position in the middle of a drag.
                removeCallbacks(hideAction);
                removeCallbacks(updateProgressAction);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (player != null) {
                    // For example, progress 250 with a duration of 120000 ms seeks to 30000. With
                    // no known duration and no default, the duration is 0, so this seeks to 0.
                    player.seekTo(bar.getProgress() * getDuration() / 1000);
                }
                // Restarts the progress refreshes and the hide timer that the drag stopped.
                show();
            }
        });
        // Locked, the bar is hidden and only the lock button is left.
        lockView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                lockView.setImageResource(locked ? R.drawable.ic_lock : R.drawable.ic_lock_open);
                // INVISIBLE rather than GONE, so the lock button keeps its place in the layout.
                controlBar.setVisibility(locked ? INVISIBLE : VISIBLE);
                show();
            }
        });
    }

    /**
     * The player must not be null, because addListener is called on it. From then on its state
     * changes drive show and updateProgress.
     */
    void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.addListener(this);
        updateProgress();
    }

    void setShowLock(boolean showLock) {
        lockView.setVisibility(showLock ? VISIBLE : GONE);
    }

    public void setFullScreenViewVisibility(int visibility) {
        fullScreenView.setVisibility(visibility);
    }

    public void setFullScreenClickListener(OnClickListener listener) {
        fullScreenView.setOnClickListener(listener);
    }

    public void setPlayPauseClickListener(PlayPauseClickListener listener) {
        playPauseClickListener = listener;
    }

    /**
     * Used whenever the player's duration is zero or negative, as it is while unknown.
     */
    public void setDefaultDuration(long durationMs) {
        defaultDuration = durationMs;
        updateProgress();
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(true);
            }
        }
        updateProgress();
        removeCallbacks(hideAction);
        // Paused, buffering, ended or idle controls get no timer, so they stay on screen.
        if (isPlaying()) {
            postDelayed(hideAction, SHOW_TIMEOUT_MS);
        }
    }

    public void hide() {
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(false);
            }
        }
        // Safe to call when already hidden: both timers are cleared either way.
        removeCallbacks(hideAction);
        removeCallbacks(updateProgressAction);
    }

    private boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == Player.STATE_READY;
    }

    private long getDuration() {
        long duration = player == null ? 0 : player.getDuration();
        // For example, a player duration of -1 with a default of 90000 gives 90000.
        return duration > 0 ? duration : defaultDuration;
    }

    /**
     * While shown and playing it runs again at the next whole second of the video.
     */
    private void updateProgress() {
        // Clears any pending refresh first, so calls from show, seeks and events never run two
        // chains at once.
        removeCallbacks(updateProgressAction);
        long position = player == null ? 0 : player.getCurrentPosition();
        long duration = getDuration();
        positionView.setText(MediaInfoFormatter.formatDuration((int) position));
        durationView.setText(MediaInfoFormatter.formatDuration((int) duration));
        // For example, 30000 of 120000 ms gives 250. A zero duration gives 0 instead of dividing
        // by zero.
        seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
        // The icon follows playWhenReady, not isPlaying, so it shows pause while buffering with
        // play requested.
        playView.setImageResource(player != null && player.getPlayWhenReady() ? R.drawable.new_pause_video : R.drawable.new_play_video);
        if (isVisible() && isPlaying()) {
            // Lands on the next whole second: at position 12345 the delay is 655 ms, so the next
            // refresh comes at 13000.
            postDelayed(updateProgressAction, 1000 - position % 1000);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The video is ready to draw, so the shutter's still image is taken away.
        if (playbackState == Player.STATE_READY && shutterView != null) {
            shutterView.setVisibility(GONE);
        }
        // Shown controls are shown again, so that they hide once the video plays.
        if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE || !playWhenReady || isVisible()) {
            show();
        } else {
            updateProgress();
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        // Refreshes the labels and bar right away after a seek instead of waiting for the next
        // tick.
        updateProgress();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }
}
