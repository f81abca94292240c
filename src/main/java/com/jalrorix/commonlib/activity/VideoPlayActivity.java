package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;

/**
 * Plays a web page's video in the player; it answers RESULT_OK when the video was watched to the end,
 * and closes without that on the player's back button or its exit.
 */
public class VideoPlayActivity extends FragmentActivity implements AbsPlayerFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        MediaPlayerFragment player = MediaPlayerFragment.newInstance(intent.getBooleanExtra("autoPlay", false),
                intent.getIntExtra("seekTime", 0), intent.getIntExtra("duration", 0), intent.getIntExtra("size", 0),
                intent.getStringExtra("title"), intent.getStringExtra("uri"), null, false,
                intent.getIntExtra("heartNum", -1), intent.getStringExtra("notifyUrl"));
        player.setNavigationClickListener(v -> finish());
        player.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, player).commit();
    }

    @Override
    public void onControlsShown() {
    }

    @Override
    public void onControlsHidden() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onFinished() {
        setResult(RESULT_OK);
        finish();
    }
}
