/*
 * Robolectric tests of MediaController over a MediaPlayerFragment that plays a local copy of a 60
 * s video. Taps toggle the controls; the "01:00" duration text shows whether they are visible.
 * Sideways drags seek, and upward drags on the left and right sides change volume and brightness.
 * Buttons pause, play, seek, set the speed and go full screen, and a landscape lock hides
 * everything but itself. Before each test the video is copied into the app's files folder. The
 * fragment gets full-screen and back listeners that record their clicks in order.
 */
package com.google.android.exoplayer.lib;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calroza.booksapp.AppHost;
import com.jalrorix.commonlib.activity.VideoPlayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The controls over MediaPlayerFragment, playing a copy of the stand-in server's dubbing video.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MediaControllerTest {
    private final AppHost host = new AppHost();
    /**
     * Names of the host callbacks fired, in order, so toString reads like "[back]".
     */
    private final List<String> clicks = new ArrayList<>();
    private MediaController controller;
    private File local;

    @Before
    public void play() throws IOException {
        local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dub");
        // Files.copy throws FileAlreadyExistsException if "dub" already exists.
        Files.copy(new File("stubs/server/data/video/dub-501.mp4").toPath(), local.toPath());
        MediaPlayerFragment player = MediaPlayerFragment.newInstance(true, 0, 60, 0, "配音", local.getPath(), null, false, -1, null);
        player.setFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("full screen");
            }
        });
        player.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add("back");
            }
        });
        host.show(player);
        // The controller view of the fragment, looked up on the current screen after it is shown.
        controller = host.current().findViewById(R.id.media_controller);
    }

    @After
    public void close() {
        host.close();
    }

    /**
     * Both ends of the range are inclusive, and the failure message shows the actual position.
     */
    private void assertAt(int from, int to) {
        int at = controller.getCurrentPosition();
        assertTrue(at + " not in " + from + ".." + to, from <= at && at <= to);
    }

    @Test
    public void tapShowsAndHidesSidewaysDragsSeekAndUpwardDragsRaiseVolumeAndBrightness() {
        host.tap("media_controller");
        assertTrue(host.texts().contains("01:00"));
        host.tap("media_controller");
        assertFalse(host.texts().contains("01:00"));
        int at = controller.getCurrentPosition();
        // A drag across 60% of the width, from 0.2 to 0.8, must move the position forward by 10000
        // to 11000 ms.
        host.drag("media_controller", 0.2f, 0.5f, 0.8f, 0.5f);
        assertAt(at + 10000, at + 11000);
        at = controller.getCurrentPosition();
        // The reverse drag must land between 10000 and 9000 ms back.
        host.drag("media_controller", 0.8f, 0.5f, 0.2f, 0.5f);
        assertAt(at - 10000, at - 9000);
        // a short swipe forward, of two moves, seeks forward
        at = controller.getCurrentPosition();
        long now = SystemClock.uptimeMillis();
        // A swipe of 200 px, from x 100 to 300 at y 300, made of two 100 px moves 10 ms apart.
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 300, 300, 0));
        controller.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 300, 300, 0));
        // Idling the looper runs any work the swipe posted before the position is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(at + 10000, at + 11000);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // An upward drag on the left side must raise the music stream volume.
        host.drag("media_controller", 0.2f, 0.8f, 0.2f, 0.2f);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        // An upward drag on the right side must leave the window brightness above 128/255.
        host.drag("media_controller", 0.8f, 0.8f, 0.8f, 0.2f);
        assertTrue(host.current().getWindow().getAttributes().screenBrightness > 128 / 255f);
    }

    @Test
    public void buttonsPauseSeekSetTheSpeedPlayAndGoFullScreen() {
        host.tap("media_controller");
        host.click("play_view");
        assertFalse(controller.isPlaying());
        // A touch at the middle of the seek bar seeks to about half of 60000 ms, so the check
        // allows 30000 ± 1500.
        host.drag("seekbar", 0.5f, 0.5f, 0.5f, 0.5f);
        assertAt(28500, 31500);
        host.click("tv_play_speed");
        host.click("1.5x");
        assertTrue(host.texts().contains("倍速1.5x"));
        host.click("fullScreenView");
        assertEquals("[full screen]", clicks.toString());
        host.click("play_view");
        assertTrue(controller.isPlaying());
        // closed, the screen leaves no progress tick behind
        Handler ticks = ReflectionHelpers.getField(controller, "handler");
        host.back();
        assertFalse(ticks.hasMessages(2));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void inLandscapeTheLockKeepsOnlyItselfAndTheBackArrowGoesToTheHost() {
        // This test runs in landscape, where the lock button is shown with the controls.
        View lock = host.current().findViewById(R.id.lock_unlock);
        host.tap("media_controller");
        assertEquals(View.VISIBLE, lock.getVisibility());
        // While locked, a tap shows only the lock and not the rest of the controls.
        host.click("lock_unlock");
        assertFalse(host.texts().contains("01:00"));
        host.tap("media_controller");
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertFalse(host.texts().contains("01:00"));
        host.click("lock_unlock");
        host.tap("media_controller");
        assertTrue(host.texts().contains("01:00"));
        Toolbar bar = host.current().findViewById(R.id.tool_bar);
        // The toolbar's ImageButton child is its navigation arrow; clicking it must reach the
        // host's back listener.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertEquals("[back]", clicks.toString());
    }

    /** The player's screens run on through a turn, and full mode follows it: upright again, the lock is undone. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void turnedUprightALockedPlayerIsUnlocked() {
        // VideoPlayActivity plays the same local file, starting on its own.
        host.start(VideoPlayActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("uri", local.getPath()).putExtra("autoPlay", true));
        host.tap("media_controller");
        host.click("lock_unlock");
        // After turning upright, a tap shows the full controls again, so the lock set in landscape
        // no longer applies.
        host.turn("port");
        host.tap("media_controller");
        assertTrue(host.texts().contains("01:00"));
    }
}
