/*
 * Streams an audio work from the url extra with a MediaPlayer prepared asynchronously. Once
 * prepared, it sets the seek bar's range to the duration in ms and starts playing. While playing,
 * the progress runnable repeats every 200 ms on the main handler to move the bar and the
 * elapsed/total time label; pausing, completion and onDestroy remove it. The prepared flag gates
 * toggle and user seeks, because the player can't start or seek before preparation finishes.
 */
package com.jalrorix.hfx.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer.lib.MediaInfoFormatter;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.hfx.R;
import com.jalrorix.tools.GlideUtil;

import java.io.IOException;

/**
 * Plays a recorded audio work (route /hfx/hfxPlayAudio; extras url, title, cover): play and pause,
 * its progress on a seek bar that also moves it.
 */
public class HfxPlayAudioActivity extends AbsFunctionActivity {
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private ImageView playView;
    private SeekBar seekBar;
    private TextView timeView;
    /**
     * Set only in the prepared listener; it stays false if setDataSource or preparation fails,
     * which leaves the play button and the bar inert.
     */
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_play_audio);
        playView = findViewById(R.id.audio_play);
        seekBar = findViewById(R.id.audio_seek);
        timeView = findViewById(R.id.audio_time);
        ((TextView) findViewById(R.id.audio_title)).setText(getIntent().getStringExtra("title"));
        if (getIntent().getStringExtra("cover") != null) {
            GlideUtil.loadImage(this, getIntent().getStringExtra("cover"), (ImageView) findViewById(R.id.audio_cover));
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            seekBar.setMax(mp.getDuration());
            // Starts playback at once, since the player is not playing yet and toggle takes its
            // start branch.
            toggle();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            playView.setImageResource(R.drawable.hfx_play);
            // Shows the full duration, so the bar ends at its end instead of at the last 200 ms
            // tick.
            show(mp.getDuration());
        });
        player.setOnErrorListener((mp, what, extra) -> {
            toast("播放失败");
            // Returning true marks the error as handled, so MediaPlayer does not call the
            // completion listener afterwards.
            return true;
        });
        try {
            player.setDataSource(getIntent().getStringExtra("url"));
            player.prepareAsync();
        } catch (IOException e) {
            toast("播放失败");
        }
        playView.setOnClickListener(v -> toggle());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // fromUser keeps the runnable's own setProgress calls from seeking the player onto
                // its own position.
                if (fromUser && prepared) {
                    player.seekTo(position);
                    show(position);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    private void toggle() {
        if (!prepared) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(progress);
            playView.setImageResource(R.drawable.hfx_play);
        } else {
            player.start();
            handler.post(progress);
            playView.setImageResource(R.drawable.hfx_pause);
        }
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            show(player.getCurrentPosition());
            // Reposts itself, so it keeps running until removeCallbacks; the pause branch,
            // completion and onDestroy remove it.
            handler.postDelayed(this, 200);
        }
    };

    private void show(int position) {
        seekBar.setProgress(position);
        timeView.setText(MediaInfoFormatter.formatDuration(position) + " / " + MediaInfoFormatter.formatDuration(player.getDuration()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runnable is removed before the player is released, because a pending run would call
        // getCurrentPosition on it.
        handler.removeCallbacks(progress);
        player.release();
    }
}
