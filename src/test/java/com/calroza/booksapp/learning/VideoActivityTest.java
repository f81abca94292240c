package com.calroza.booksapp.learning;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.R;
import com.google.android.exoplayer.lib.MediaController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The video screen, playing the stand-in server's dubbing video on Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoActivityTest {
    private final AppHost host = new AppHost();

    @Before
    public void wifi() {
        host.network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void close() {
        host.close();
    }

    private static Intent video(boolean share) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("video", AppHost.serverUrl() + "/video/dub-501.mp4").putExtra("isShare", share);
    }

    private void playToTheEnd() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
    }

    @Test
    public void shareModeOffersSharingTellsOfItWhenPausedAndClosesAtTheEnd() {
        host.start(VideoActivity.class, video(true));
        assertNotNull(host.find("iv_share", 0));
        assertFalse(host.texts().contains("跳过"));
        // The hint fades in and out over 5 s; Robolectric's animation frames end it at once.
        host.find("play_view", 0).performClick();
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.tv_toast).getVisibility());
        host.settle();
        host.click("play_view");
        playToTheEnd();
        assertNull(host.current());
    }

    @Test
    public void outsideShareModeBackCloses() {
        host.start(VideoActivity.class, video(false));
        host.click("iv_back");
        assertNull(host.current());
    }

    /** Study mode plays the current study's video; without a study there is nothing to play. */
    @Test
    public void studyModeWithoutAStudyCloses() {
        host.start(VideoActivity.class);
        assertEquals("数据异常，无法观看动画", ShadowToast.getTextOfLatestToast());
        assertNull(host.current());
    }

    /**
     * On mobile data, asked once: the screen runs on through a turn sideways and back; sideways its
     * player, made without the lock, shows the back arrow and no lock, upright neither.
     */
    @Test
    public void aTurnSidewaysAndBackPlaysOnWithoutAskingAgain() {
        host.network(ConnectivityManager.TYPE_MOBILE);
        host.start(VideoActivity.class, video(false));
        host.click("tv_continue_play");
        host.click("play_view");
        host.turn("land");
        MediaController controller = host.current().findViewById(R.id.media_controller);
        View bar = controller.findViewById(R.id.tool_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(host.find("lock_unlock", 0));
        host.turn("port");
        assertEquals(View.GONE, bar.getVisibility());
        host.click("play_view");
        assertNull(host.find("tv_continue_play", 0));
        assertTrue(controller.getCurrentPosition() > 6000);
    }
}
