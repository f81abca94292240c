// Stand-in for ExoPlayer's SimpleExoPlayer (exoplayer-core r2.5, not served): the members that the player library calls, handing the playing on to the framework's MediaPlayer.
package com.google.android.exoplayer2;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer {
    /**
     * C.TIME_UNSET in the library: the duration before the source is prepared.
     */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private boolean prepared;
    /**
     * Milliseconds; where playback begins once the source is prepared.
     */
    private long startPosition;
    private int bufferedPercentage;
    /**
     * Counts prepare and release calls, so that a source resolved for an earlier call is dropped.
     */
    private int generation;
    private TextureView textureView;
    private Surface surface;

    SimpleExoPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (startPosition > 0)
                mp.seekTo((int) startPosition);
            setLoading(false);
            setPlaybackState(Player.STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(mp -> setPlaybackState(Player.STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferedPercentage = percent);
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
                setPlaybackState(Player.STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                setPlaybackState(Player.STATE_READY);
            return false;
        });
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The framework player has no renderer events, so the three debug listeners are not kept.
     */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    /**
     * The video is drawn on the view's surface whenever it has one.
     */
    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                setSurface(new Surface(texture));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                setSurface(null);
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        setSurface(textureView.isAvailable() ? new Surface(textureView.getSurfaceTexture()) : null);
    }

    private void setSurface(Surface surface) {
        this.surface = surface;
        mediaPlayer.setSurface(surface);
    }

    /**
     * The source is resolved off the main thread (a cached source downloads first), then the
     * framework player prepares it. Until then the state is buffering.
     */
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        startPosition = resetPosition ? 0 : getCurrentPosition();
        prepared = false;
        bufferedPercentage = 0;
        mediaPlayer.reset();
        final int id = ++generation;
        setLoading(true);
        setPlaybackState(Player.STATE_BUFFERING);
        new Thread(() -> {
            try {
                String path = mediaSource.resolve();
                handler.post(() -> open(id, path));
            } catch (IOException e) {
                handler.post(() -> {
                    if (id == generation)
                        fail(e);
                });
            }
        }, "SimpleExoPlayer").start();
    }

    private void open(int id, String path) {
        if (id != generation)
            return;
        try {
            // a file (a local one, or a cached source stored whole) is all there at once
            bufferedPercentage = path.startsWith("http") ? 0 : 100;
            mediaPlayer.setDataSource(path);
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            fail(e);
        } catch (RuntimeException e) {
            fail(new IOException(e));
        }
    }

    /**
     * As in the library: the error is reported, then the player goes idle until prepared again.
     */
    private void fail(IOException e) {
        prepared = false;
        mediaPlayer.reset();
        for (Player.EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerError(ExoPlaybackException.createForSource(e));
        setLoading(false);
        setPlaybackState(Player.STATE_IDLE);
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            for (Player.EventListener listener : new ArrayList<>(listeners))
                listener.onLoadingChanged(loading);
        }
    }

    private void setPlaybackState(int state) {
        playbackState = state;
        applyPlayWhenReady();
        for (Player.EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerStateChanged(playWhenReady, state);
    }

    /**
     * Only a ready source plays; the framework player is started or paused to match.
     */
    private void applyPlayWhenReady() {
        if (playbackState != Player.STATE_READY)
            return;
        if (playWhenReady && !mediaPlayer.isPlaying())
            mediaPlayer.start();
        else if (!playWhenReady && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            setPlaybackState(playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Before the source is prepared the position is kept for it. Seeking an ended video makes it
     * ready again.
     */
    public void seekTo(long positionMs) {
        if (!prepared) {
            startPosition = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == Player.STATE_ENDED)
            setPlaybackState(Player.STATE_READY);
        for (Player.EventListener listener : new ArrayList<>(listeners))
            listener.onPositionDiscontinuity();
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : startPosition;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    /**
     * What the framework player reported while fetching a network source; all of a file.
     */
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void setVolume(float audioVolume) {
        mediaPlayer.setVolume(audioVolume, audioVolume);
    }

    public void release() {
        generation++;
        prepared = false;
        listeners.clear();
        if (textureView != null)
            textureView.setSurfaceTextureListener(null);
        mediaPlayer.release();
    }
}
