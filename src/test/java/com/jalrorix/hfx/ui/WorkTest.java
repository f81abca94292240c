/*
 * Covers saving works and listing them. save() starts a SaveWorkActivity subclass with the file's
 * absolute path and a title. In the video case, CoverActivity picks a cover frame: it stores the
 * chosen time under a key ending in the file's base name and writes a cover file. In the audio
 * case the work is submitted, then a help page's JavaScript bridge receives onCommitWork, which
 * opens the works list where the new item can be played.
 */
package com.jalrorix.hfx.ui;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.web.SimpleWebViewActivity;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.tools.WebViewUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Saving a video with a cover frame, and the user's works: listed from the web command, played.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WorkTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void save(Class<? extends SaveWorkActivity> type, String path, String title) {
        host.start(type, new Intent(RuntimeEnvironment.getApplication(), type)
                .putExtra("path", new File(path).getAbsolutePath()).putExtra("title", title));
    }

    @Test
    public void videoGetsTheCoverFrameChosenOnTheSeekBarAndIsSubmitted() {
        save(SaveVideoActivity.class, "stubs/server/data/video/dub-501.mp4", "我的配音");
        host.click("photoView");
        assertEquals(CoverActivity.class, host.current().getClass());
        host.drag("chooserbar", 0.5f, 0.5f, 0.5f, 0.5f);
        // Dragging to the middle of the 60-second video stores a time above 20000 ms; the key ends
        // with the file name without ".mp4".
        assertTrue(PreferenceManager.getDefaultSharedPreferences(host.current()).getLong("video_cover_time_dub-501", 0) > 20000);
        assertTrue(HfxFileUtil.getCoverFile(host.current(), "dub-501").length() > 0);
        host.back();
        // After going back, the save screen shows the chosen cover in photoView.
        assertNotNull(((ImageView) host.find("photoView", 0)).getDrawable());
        host.click("subtypeTv");
        host.click("英文绘本");
        host.click("submitBtn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commitWorkCommandListsTheWorksAndOneIsPlayed() {
        save(SaveAudioActivity.class, "stubs/server/data/media/music_sea.m4a", "海边的故事");
        host.click("subtypeTv");
        host.click("童话故事");
        host.click("submitBtn");
        WebViewUtil.openView(AppHost.serverUrl() + "/page/help");
        host.settle();
        SimpleWebViewActivity page = (SimpleWebViewActivity) host.current();
        ((AbsWebViewFragment.JsBridge) shadowOf((android.webkit.WebView) page.getWebViewFragment().getContentView())
                .getJavascriptInterface("jalrorix")).postMessage("{\"command\":\"onCommitWork\"}");
        host.settle();
        // The list shows the just-submitted audio with the time label "刚刚".
        assertTrue(host.texts().contains("刚刚"));
        host.click("海边的故事");
        assertEquals(HfxPlayAudioActivity.class, host.current().getClass());
        // The second text is "elapsed / total"; the clip's total reads 00:08.
        assertTrue(host.texts().get(1).endsWith(" / 00:08"));
        host.click("audio_play");
        String paused = host.texts().get(1);
        host.settle();
        host.settle();
        // After audio_play the elapsed text stays the same across two settles, and it is not at
        // the end, so playback is paused rather than finished.
        assertEquals(paused, host.texts().get(1));
        assertNotEquals("00:08 / 00:08", paused);
    }
}
