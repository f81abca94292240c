/*
 * Robolectric tests of ExoPlayerFragment shown on its own screen and configured only through its
 * arguments Bundle. A dynamic proxy stands in as its PlaybackListener and records each call as the
 * method name plus its arguments, for example "onPositionReady[60000]". The tests then check the
 * events list for those entries. The network type set on the host decides whether playback starts
 * at once or a mobile-data prompt asks first.
 */
package com.google.android.exoplayer.lib;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;

import com.calroza.booksapp.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ExoPlayerFragment on a screen of its own, playing through the ExoPlayer stand-in; what it tells
 * its playback listener is written down in events.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExoPlayerFragmentTest {
    private final AppHost host = new AppHost();
    /**
     * The base video URL; tests add ".mp4" or ".m3u8", a query string, or use another path.
     */
    private final String video = AppHost.serverUrl() + "/video/dub-501";
    /**
     * Listener calls in the order they arrive, as text.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void close() {
        host.close();
    }

    /**
     * The duration of 60 seconds and size of 15176 bytes feed the data prompt: 15176 / 1024 ≈
     * 14.82, shown as "约14.8KB", and 60 s is shown as "01:00".
     */
    private ExoPlayerFragment show(String uri, boolean hls) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("uri", uri);
        args.putBoolean("isHls", hls);
        args.putBoolean("autoPlay", true);
        args.putInt("duration", 60);
        args.putLong("size", 15176);
        args.putBoolean("canSave", true);
        fragment.setArguments(args);
        // Set as a subclass would: the field has no setter.
        fragment.playbackListener = (AbsPlayerFragment.PlaybackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AbsPlayerFragment.PlaybackListener.class},
                (proxy, method, values) -> events.add(method.getName() + (values == null ? "" : Arrays.toString(values))));
        // The proxy handles every listener method by appending its name. Java passes a null
        // argument array for methods with no parameters, so onEnded is recorded without brackets.
        return host.show(fragment);
    }

    @Test
    public void onWifiItPlaysAFileToTheEndAndAnHlsPlaylist() {
        host.network(ConnectivityManager.TYPE_WIFI);
        show(video + ".mp4", false);
        assertTrue(events.containsAll(Arrays.asList("onBufferingChanged[true]", "onPositionReady[60000]", "onBufferingChanged[false]")));
        host.tap("player_view");
        assertTrue(host.texts().contains("01:00"));
        // Advancing the main looper by 60 s plays the video through to its 60000 ms end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
        assertTrue(events.contains("onEnded"));
        events.clear();
        // The same listener list also serves the HLS source, so it is cleared first.
        show(video + ".m3u8", true);
        assertTrue(events.contains("onPositionReady[60000]"));
    }

    @Test
    public void aSourceMarkedCacheTrueIsKeptInTheMediaCache() {
        host.network(ConnectivityManager.TYPE_WIFI);
        ExoPlayerFragment player = show(video + ".mp4?cache=true", false);
        assertTrue(events.contains("onPositionReady[60000]"));
        File[] cached = new File(player.getActivity().getExternalCacheDir(), "media_cache").listFiles();
        // Exactly one cached file must exist, with the 15176 bytes the server sends for this
        // video.
        assertEquals(1, cached.length);
        assertEquals(15176, cached[0].length());
    }

    @Test
    public void onMobileDataItAsksFirstToExitOrContinue() {
        // With no network type set, the fragment shows the data prompt instead of playing.
        show(video + ".mp4", false);
        Activity asked = host.current();
        assertTrue(host.texts().contains("视频流量 约14.8KB | 视频时长 01:00"));
        host.click("tv_exit_play");
        // Choosing to exit closes the prompting screen.
        assertNotSame(asked, host.current());
        show(video + ".mp4", false);
        host.click("tv_continue_play");
        assertTrue(events.contains("onPositionReady[60000]"));
        // continued before the first prepare, a later error still offers retry
        show(AppHost.serverUrl() + "/video/none.mp4", false);
        host.click("tv_continue_play");
        assertTrue(host.texts().contains("重试"));
    }

    @Test
    public void anErrorOffersRetryAndCustomerServiceAndTheRetriedLocalVideoIsSaved() throws Exception {
        // The local file does not exist yet, so the first load fails with the error view.
        File local = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dub");
        show(local.getPath(), false);
        assertTrue(host.texts().containsAll(Arrays.asList("重试", "联系客服")));
        host.click("connect_kefu");
        // Copying the file in before the retry lets the second load succeed.
        Files.copy(new File("stubs/server/data/video/dub-501.mp4").toPath(), local.toPath());
        host.click("retry_button");
        assertFalse(host.texts().contains("重试"));
        assertTrue(events.containsAll(Arrays.asList("onContactSupport", "onRetry", "onPositionReady[60000]")));
        host.tap("player_view");
        host.click("save");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving copies the video into the public Movies folder as "dub.mp4".
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "dub.mp4").exists());
    }
}
