/*
 * Exercises MediaPlayerFragment as shown by an AppHost that each test builds afresh and closes
 * afterwards. A remote URL on mobile data first shows a data-and-duration prompt and then plays
 * through the cache proxy. A local copy plays at once. An unreachable source offers retry, and a
 * muted start can be unmuted from its icon. Every fragment comes from one factory that varies only
 * mute, source, the save flag and the heart count. Tests that need the local file call copyVideo
 * before showing or retrying, because the file's existence at that moment decides which case the
 * fragment takes.
 */
package com.google.android.exoplayer.lib;

import android.net.ConnectivityManager;
import android.os.Environment;

import com.calroza.booksapp.AppHost;
import com.jalrorix.videocache.ProxyCacheProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MediaPlayerFragment on a screen of its own (on mobile data, the host's first network), playing
 * the stand-in server's dubbing video or a copy of it in the app's files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MediaPlayerFragmentTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host, and close() closes
     * it afterwards.
     */
    private final AppHost host = new AppHost();
    private final String url = AppHost.serverUrl() + "/video/dub-501.mp4";
    /**
     * This is copyVideo's target; Files.copy without REPLACE_EXISTING throws
     * FileAlreadyExistsException if the file is already there, so a test calls copyVideo at most
     * once.
     */
    private final File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dub");

    @After
    public void close() {
        host.close();
    }

    private void copyVideo() throws IOException {
        Files.copy(new File("stubs/server/data/video/dub-501.mp4").toPath(), local.toPath());
    }

    private static MediaPlayerFragment fragment(boolean mute, String uri, boolean canSave, int hearts) {
        // Only mute, uri, canSave and hearts vary; every other newInstance argument is the same
        // for all tests.
        return MediaPlayerFragment.newInstance(mute, true, 0, 60, 15176, "配音", uri, null, canSave, hearts, null, true);
    }

    @Test
    public void onMobileDataAUrlAsksFirstThenPlaysThroughTheCacheProxyToTheEnd() {
        MediaPlayerFragment player = host.show(fragment(false, url, false, -1));
        // With a URL on mobile data, this prompt shows before anything plays.
        assertTrue(host.texts().contains("视频流量 约14.8KB | 视频时长 01:00"));
        host.click("tv_continue_play");
        assertEquals(60000, player.getDuration());
        // The proxy has a cache file for the URL, which shows that playback went through
        // ProxyCacheProvider rather than straight to the server.
        assertTrue(ProxyCacheProvider.getProxy(player.getContext()).getCacheFile(url).exists());
        // Advancing the main looper by 60 seconds of virtual time runs playback to its end; both
        // the elapsed and the total labels then read 01:00, hence the frequency of 2.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
        assertEquals(2, Collections.frequency(host.texts(), "01:00"));
    }

    @Test
    public void onMobileDataExitCloses() {
        host.show(fragment(false, url, false, -1));
        host.click("tv_exit_play");
        // Exiting from the prompt removes the fragment, leaving the host with no current screen.
        assertNull(host.current());
    }

    @Test
    public void aLocalFilePlaysAtOnceShowsHeartsAndGuideSavesToMoviesAndPausesWhileAway() throws IOException {
        copyVideo();
        host.show(fragment(false, local.getPath(), true, 2));
        // A local file skips the mobile-data prompt.
        assertFalse(host.texts().contains("继续播放"));
        assertTrue(host.texts().contains("认真看视频会点亮心跳"));
        assertTrue(host.find("heart_img_three", 0) != null);
        host.tap("media_controller");
        host.click("save");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved name is the local file's name "dub" plus ".mp4", in the public Movies
        // directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "dub.mp4").exists());
        MediaController controller = host.current().findViewById(R.id.media_controller);
        // While the front activity is paused, settling must not move the position; after resume it
        // must pass the saved value.
        host.front().pause();
        int at = controller.getCurrentPosition();
        host.settle();
        assertEquals(at, controller.getCurrentPosition());
        host.front().resume();
        host.settle();
        assertTrue(controller.getCurrentPosition() > at);
    }

    @Test
    public void anUnreachableVideoShowsRetryWhichPlaysOnceTheVideoIsThere() throws IOException {
        // On Wi-Fi no mobile-data prompt appears, so the retry text comes straight from the failed
        // load.
        host.network(ConnectivityManager.TYPE_WIFI);
        host.show(fragment(false, AppHost.serverUrl() + "/video/none.mp4", false, -1));
        assertTrue(host.texts().contains("重试"));
        // The local path does not exist yet, so this fragment also shows retry until copyVideo
        // runs.
        MediaPlayerFragment player = host.show(fragment(false, local.getPath(), false, -1));
        assertTrue(host.texts().contains("重试"));
        copyVideo();
        // Retry reloads the same path, now present, so playback reaches its 60000 ms duration.
        host.click("retry_button");
        assertFalse(host.texts().contains("重试"));
        assertEquals(60000, player.getDuration());
    }

    /** The mute icon's click once failed when no playback listener was set. */
    @Test
    public void mutedPlayUnmutesOnItsIconWithoutAPlaybackListener() throws IOException {
        copyVideo();
        host.show(fragment(true, local.getPath(), false, -1));
        host.click("ic_mute");
        assertNull(host.find("ic_mute", 0));
    }
}
