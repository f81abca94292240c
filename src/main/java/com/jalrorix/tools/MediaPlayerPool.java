package com.jalrorix.tools;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Media players kept for a screen, released together when it closes.
 */
public class MediaPlayerPool {
    private final List<MediaPlayer> players = new ArrayList<>();

    public void release() {
        for (MediaPlayer player : players) {
            player.release();
        }
        players.clear();
    }
}
