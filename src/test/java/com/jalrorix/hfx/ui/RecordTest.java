/*
 * Records the three pages of a picture book in RecordActivity for lesson item 1011, then submits
 * it. Each page is recorded by recordPage: it starts recording, lets queued work run, then stops.
 * The n/3 counter tracks how many pages hold a recording. A second case checks that a denied
 * microphone leaves the counter at 0/3.
 */
package com.jalrorix.hfx.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calroza.booksapp.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Recording a picture book page by page, and submitting it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class RecordTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void startBook() {
        host.start(RecordActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class)
                .putExtra("milesson_item_id", 1011).putExtra("title", "Fox Finds a Hat").putExtra("subtitle", "小狐狸找帽子"));
    }

    private void recordPage() {
        host.click("record_btn");
        // Settling between start and stop lets the recording run before it is stopped.
        host.settle();
        host.click("recording_stop");
    }

    @Test
    public void threePagesRecordedListenedDeletedAndSubmitted() {
        startBook();
        recordPage();
        assertTrue(host.texts().contains("1/3"));
        host.click("listen_btn");
        // While listening, the stop-playback label shows; listening_stop ends playback before the
        // delete.
        assertTrue(host.texts().contains("停止播放"));
        host.click("listening_stop");
        host.click("delete_btn");
        // Deleting the only recording brings the counter back to 0/3.
        assertTrue(host.texts().contains("0/3"));
        recordPage();
        host.click("submit_btn");
        // Submitting with a page unrecorded is refused, and the toast names the first such page,
        // page 2.
        assertEquals("第2页还没有录音", ShadowToast.getTextOfLatestToast());
        recordPage();
        host.click("page_next");
        recordPage();
        assertTrue(host.texts().contains("3/3"));
        // Tapping the image hides the counter; the second tap brings it back before submit.
        host.tap("image");
        assertFalse(host.texts().contains("3/3"));
        host.tap("image");
        host.click("submit_btn");
        // The submit screen shows the book title passed in the intent extras.
        assertTrue(host.texts().contains("Fox Finds a Hat"));
        host.type("edit_introduce", "我读的小狐狸");
        host.click("commit_btn");
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertNull(host.current());
    }

    @Test
    public void deniedMicrophoneShowsTheHintAndRecordsNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        startBook();
        host.click("record_btn");
        ((RecordActivity) host.current()).getSupportFragmentManager().findFragmentByTag("permission_request")
                .onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals("缺少必要的权限，请在设置中开启", ShadowToast.getTextOfLatestToast());
        assertTrue(host.texts().contains("0/3"));
    }
}
