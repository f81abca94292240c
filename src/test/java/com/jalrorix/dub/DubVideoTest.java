/*
 * Drives the two dubbing screens end to end against the app's server. Each opens on the dubbing
 * URL for lesson item 1011 and records both sentences in order, then reaches a save screen.
 * Submitting there must show the success toast, close the screen, and make the title appear in the
 * /api/mybook response. Further cases check that a blank title is refused and that a denied
 * microphone leaves the record button at its idle label.
 */
package com.jalrorix.dub;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.calroza.booksapp.AppHost;
import com.jalrorix.hfx.R;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A dubbing of lesson 1011's two sentences: recorded, scored, made into a video and submitted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DubVideoTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /** Opens the dubbing screen on the lesson's dubbing and records both sentences. */
    private void dub(Class<? extends Activity> screen) {
        // The screen loads its dubbing data from the "url" extra, here the server's dub_video
        // endpoint for item 1011.
        host.start(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("url", AppHost.serverUrl() + "/api/dub_video?milesson_item_id=1011"));
        host.click("record_btn");
        // Index 1 is the second sentence's record button; both sentences are recorded before any
        // later step.
        host.click("record_btn", 1);
    }

    private void submit(String title) throws Exception {
        host.type("videoTitle", title);
        host.click("submitBtn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertNull(host.current());
        // The delimiter \A matches only at input start, so next() returns the whole response body
        // as one token.
        try (Scanner works = new Scanner(new URL(AppHost.serverUrl() + "/api/mybook").openStream(), "UTF-8")) {
            // This is a plain substring match on the JSON text, so it holds only for titles that
            // need no JSON escaping.
            assertTrue(works.useDelimiter("\\A").next().contains("\"video_name\":\"" + title + "\""));
        }
    }

    @Test
    public void dubsPlaysScoresSavesAndSubmits() throws Exception {
        dub(DubVideoActivity.class);
        host.click("playpause");
        // Progress above 0 shows that playpause actually started the video.
        assertTrue(((DubVideoActivity) host.current()).videoProgress.getProgress() > 0);
        assertTrue(host.texts().containsAll(Arrays.asList("93分", "77分")));
        ArrayList<View> hat = new ArrayList<>();
        // Collects the view whose text contains "hat."; its colour is the fail colour, so that
        // word was marked as scored low.
        host.window().findViewsWithText(hat, "hat.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.hfx_score_fail), ((TextView) hat.get(0)).getCurrentTextColor());
        host.click("finish_btn");
        host.click("saveBtn");
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        submit("Fox and me");
    }

    @Test
    public void stepsThenScorePanelAndSubmit() throws Exception {
        host.start(DubVideoNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), DubVideoNewActivity.class)
                .putExtra("url", AppHost.serverUrl() + "/api/dub_video?milesson_item_id=1011"));
        // The new screen first shows this step overlay, which must be clicked before recording.
        assertTrue(host.texts().contains("点击任意处开始"));
        host.click("step_layout");
        host.click("record_btn");
        host.click("record_btn", 1);
        host.click("finish_btn");
        // Finishing on the new screen leads to DubSaveVideoNewActivity, where the score panel is
        // checked.
        assertEquals(DubSaveVideoNewActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("85分，2颗星", "78", "87", "90")));
        // logged out, the lesson's dubbing card reads its stars from the device
        assertEquals(2, PreferenceUtil.getSharePref(RuntimeEnvironment.getApplication(), "-1_1011_趣味配音star", 0));
        submit("Fox again");
    }

    @Test
    public void emptyTitleIsNotSubmitted() {
        dub(DubVideoActivity.class);
        host.click("finish_btn");
        // A title of a single space is refused like an empty one.
        host.type("videoTitle", " ");
        host.click("submitBtn");
        assertEquals("请填写作品标题", ShadowToast.getTextOfLatestToast());
        // A refused title keeps the user on the save screen.
        assertEquals(DubSaveVideoActivity.class, host.current().getClass());
    }

    @Test
    public void deniedMicrophoneRecordsNothing() {
        // The permission is denied up front so that recording has to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        DubVideoActivity dub = host.start(DubVideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), DubVideoActivity.class)
                .putExtra("url", AppHost.serverUrl() + "/api/dub_video?milesson_item_id=1011"));
        host.click("record_btn");
        // The test delivers the denial itself by calling onRequestPermissionsResult with request
        // code 1 on the fragment tagged "permission_request".
        dub.getSupportFragmentManager().findFragmentByTag("permission_request").onRequestPermissionsResult(1,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals("缺少必要的权限，请在设置中开启", ShadowToast.getTextOfLatestToast());
        // The record button keeps its idle label "录音", so no recording began.
        assertEquals("录音", ((TextView) host.find("record_btn", 0)).getText().toString());
        host.click("back");
        assertNull(host.current());
    }
}
