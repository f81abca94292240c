/*
 * Plays one sound at a time for a screen on ExoPlayer. play releases any current player and stores
 * a fresh, prepared one from newPlayer in the player field; stop only pauses that player, and
 * release frees it and clears the field. The screen has to call release itself, because play frees
 * only the previous player.
 */
package com.jalrorix.tools;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.jalrorix.util.network.NetWorkHelper;

/**
 * A screen's player of short sounds (a question's audio) on ExoPlayer: a file or a URL, one at a
 * time; a new sound replaces the one playing.
 */
public class ExoUtil {
    private final Context context;
    private SimpleExoPlayer player;

    public ExoUtil(Context context) {
        this.context = context;
    }

    public void play(Uri uri) {
        // Freeing the old player first makes a new call replace the sound instead of playing over
        // it.
        release();
        player = newPlayer(context, uri);
        player.setPlayWhenReady(true);
    }

    /** A player of a file or a URL, prepared. */
    public static SimpleExoPlayer newPlayer(Context context, Uri uri) {
        SimpleExoPlayer player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context, null, 0),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(null)));
        // HTTP reads send the helper's user agent, time out after 8000 ms on connect and on read,
        // and may follow redirects between http and https (the last argument).
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                NetWorkHelper.getInstance().getUa(), null, 8000, 8000, true);
        // DefaultDataSourceFactory reads local and content URIs itself and hands http(s) URIs to
        // the HTTP factory; the two true flags reset the position and the state.
        player.prepare(new ExtractorMediaSource(uri, new DefaultDataSourceFactory(context, null, httpDataSourceFactory),
                new DefaultExtractorsFactory(), null, null), true, true);
        return player;
    }

    public void stop() {
        if (player != null) {
            // Pausing keeps the player and its position until the next play or release.
            player.setPlayWhenReady(false);
        }
    }

    public void release() {
        if (player != null) {
            player.release();
            // Clearing the field keeps stop and a second release from touching the freed player.
            player = null;
        }
    }
}
