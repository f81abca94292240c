/*
 * Walks StoryRecordActivity through one story. It picks a background track, records, resets,
 * records again, plays back, cuts the waveform and saves. Then, on SaveAudioActivity, an empty
 * title is refused, a category and cover are chosen, and the work is submitted. The steps depend
 * on order: the cut applies to the second recording, and the cover arrives as the picker's result
 * before classubmitBtn is pressed.
 */
package com.jalrorix.hfx.ui;

import android.app.Activity;
import android.content.Intent;

import com.calroza.booksapp.AppHost;
import com.jalrorix.imageselector.ImageSelectorActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A story recorded over a background music, cut and saved, then submitted with its cover and category.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StoryRecordTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    @Test
    public void storyRecordedOverMusicCutSavedAndSubmitted() {
        host.start(StoryRecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), StoryRecordActivity.class)
                .putExtra("title", "我的故事"));
        host.click("森林早晨");
        assertTrue(host.texts().contains("背景音乐：森林早晨"));
        host.click("recBtn");
        // The second click stops recording; the timer then shows 00:03.
        host.click("recBtn");
        assertTrue(host.texts().contains("00:03"));
        // Reset clears the recording, so the timer returns to 00:00.
        host.click("resetImage");
        assertTrue(host.texts().contains("00:00"));
        host.click("recBtn");
        // Settling while recording lets the recording run before the stop click.
        host.settle();
        host.click("recBtn");
        host.click("playController");
        // While playing, the controller shows the pause label; the next click stops playback
        // before cut mode.
        assertTrue(host.texts().contains("暂停"));
        host.click("playController");
        host.click("enterCutMode");
        // The drag runs across the waveform at mid-height from 10% to 50% of its width, marking
        // the range to cut.
        host.drag("wave_view", 0.1f, 0.5f, 0.5f, 0.5f);
        host.click("confirmCutBtn");
        assertTrue(host.texts().contains("00:03"));
        host.click("saveImg");
        assertEquals(SaveAudioActivity.class, host.current().getClass());
        // An empty title is refused with a toast, and the screen stays open for the retry.
        host.type("titleEt", "");
        host.click("submitBtn");
        assertEquals("请输入作品标题", ShadowToast.getTextOfLatestToast());
        host.type("titleEt", "我的故事");
        host.click("subtypeTv");
        host.click("童话故事");
        // photo_view opens the image selector. The test plays the selector by setting a
        // "result_list" result on it and finishing it.
        host.click("photo_view");
        ArrayList<ImageSelectorActivity.Result> picked = new ArrayList<>();
        picked.add(new ImageSelectorActivity.Result());
        picked.get(0).path = new File("stubs/server/data/img/cover_red.png").getAbsolutePath();
        host.current().setResult(Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("result_list", picked));
        host.current().finish();
        host.settle();
        host.click("classubmitBtn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
