/*
 * Walks lessons from the home screen's reading cards into the guide, the loading screen, and the
 * word, reading and video steps, using AppHost to buy lessons, switch networks and click by id or
 * text. guide opens a card's guide. study clicks the study card, then settles the looper while
 * progress_loading is still present, for at most 20 rounds. Some tests write shared preferences
 * directly, such as the -1_1011_ progress and star keys, 10113video or user_id, to choose what the
 * guide and the loading screen show.
 */
package com.calroza.booksapp.learning;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.R;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.home.MainActivity;
import com.jalrorix.dub.DubVideoNewActivity;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lesson opened from a reading card: its guide, the loading of its steps, and the word, reading
 * and video steps with their results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LessonTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private void guide(String card) {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space2");
        host.click(card);
    }

    /** Opens the lesson's study and waits while the loading screen downloads. */
    private void study() {
        host.click("绘本学习");
        downloads();
    }

    private void downloads() {
        // The 20-round cap bounds the wait, so a loading screen that stays ends the loop instead
        // of spinning forever.
        for (int i = 0; i < 20 && host.find("progress_loading", 0) != null; i++) {
            host.settle();
        }
    }

    private String text(int id) {
        // Reads from the current activity, so the id must be on the screen now showing.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }

    @Test
    public void aReadingCardRunsTheLessonsThreeStepsToTheResult() throws Exception {
        host.buy("103");
        guide("The Little Whale 5/12");
        study();
        // The word step opens with its counter at 1/3 and the first word.
        assertEquals(Arrays.asList("1/3", "whale", "下一个"), host.texts());
        // Three next clicks pass the three words and reach the step result.
        host.click("tv_next");
        host.click("tv_next");
        host.click("tv_next");
        assertTrue(host.texts().containsAll(Arrays.asList("完成了学单词", "下一步：读绘本", "第一次完成")));
        host.click("animationLayout");
        host.click("btn");
        assertTrue(host.texts().containsAll(Arrays.asList("The Little Whale", "The little whale swims away.", "1/2")));
        host.click("action_layout");
        assertEquals("完成了读绘本", host.texts().get(0));
        host.click("btn");
        assertEquals(VideoActivity.class, host.current().getClass());
        host.click("tv_skip");
        assertTrue(host.texts().containsAll(Arrays.asList("完成了看动画", "本课学习完成", "完成")));
        host.click("btn");
        // After all three steps the lesson shows 100%.
        assertTrue(host.texts().contains("100%"));
    }

    @Test
    public void loadingOffersTheStepsLeftAndItsButtonsOpenThem() throws Exception {
        host.buy("101");
        guide("Fox Finds a Hat 9/12");
        study();
        // the server's progress 1: the word step is done, so the loading offers to continue
        assertTrue(host.texts().containsAll(Arrays.asList("继续学习", "重新学习")));
        // The tip comes from a set of three, so any of them passes.
        assertTrue(Arrays.asList("小狐狸最喜欢红色的东西", "读绘本时，跟着声音一起念", "看完动画，再去挑战吧").contains(text(R.id.tv_loading_tip)));
        host.click("bt_continue");
        assertEquals(ReadBookActivity.class, host.current().getClass());
        host.back();
        study();
        host.click("bt_renew");
        assertEquals(VocabularyActivity.class, host.current().getClass());
        host.back();
        // Marking the video step under 10113video makes the loading screen list the steps instead
        // of offering continue and restart.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "10113video", 1);
        study();
        assertTrue(host.texts().containsAll(Arrays.asList("绘本学习", "学单词", "读绘本", "看动画")));
        host.click("view3");
        assertEquals(VideoActivity.class, host.current().getClass());
        host.click("tv_continue_play");
        // Sixty seconds of looper time let the video play to its end.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
        assertTrue(host.texts().contains("完成了看动画"));
        // shared with no video named, the study's video is shared by its address
        host.start(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("isShare", true));
        host.click("iv_share");
        // The share address is the study's mp4, and shareImage is false.
        assertTrue(host.current().getIntent().getStringExtra("share_webpageUrl").endsWith(".mp4"));
        assertFalse(host.current().getIntent().getBooleanExtra("shareImage", true));
    }

    @Test
    public void offlineTheLoadingUsesItsCache() throws Exception {
        host.buy("101");
        guide("Fox Finds a Hat 9/12");
        study();
        host.back();
        host.network("off");
        study();
        assertTrue(host.texts().contains("继续学习"));
        // a file gone offline waits; fetched after the mobile-data question, each file counts once
        String url = PreferenceUtil.getSharePrefSet(RuntimeEnvironment.getApplication(), "urls_1011", null).iterator().next();
        // Deleting one cached lesson file forces a fetch the next time the study opens.
        assertTrue(AppConfig.getLessonFile(url, 1011).delete());
        host.back();
        host.click("绘本学习");
        host.network("mobile");
        // positive confirms the mobile-data question, so the missing file is downloaded.
        host.click("positive");
        downloads();
        assertTrue(host.texts().contains("继续学习"));
    }

    @Test
    public void offlineWithoutCacheTheLoadingWaitsAndOnMobileDataAsksFirst() throws Exception {
        host.buy("103");
        guide("The Little Whale 5/12");
        host.network("off");
        host.click("绘本学习");
        // Offline with no cache, opening the study only shows this toast.
        assertEquals("您的网络状况较差，请检查网络连接。", ShadowToast.getTextOfLatestToast());
        // a device with Wi-Fi alone has no mobile network
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile NetworkInfo and broadcasting the change leaves the loading screen
        // current after back.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        host.back();
        assertEquals(LoadingActivity.class, host.current().getClass());
        host.network("mobile");
        assertTrue(host.texts().contains("网络提醒"));
        // Declining the mobile-data question returns to the guide.
        host.click("negtive");
        assertEquals(GuideActivity.class, host.current().getClass());
        host.network("off");
        host.click("绘本学习");
        host.network("mobile");
        // Moving to Wi-Fi before answering must drop the question and show the Wi-Fi toast.
        host.network("wifi");
        assertEquals("已连接WiFi网络", ShadowToast.getTextOfLatestToast());
        assertFalse(host.texts().contains("网络提醒"));
        host.network("mobile");
        host.click("positive");
        downloads();
        assertEquals(VocabularyActivity.class, host.current().getClass());
    }

    @Test
    public void challengeCardsShowProgressStarsAndLocks() throws Exception {
        host.buy("101");
        // The logged-out key prefix for lesson 1011, shared by the progress and star keys.
        String prefix = "-1_1011_";
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), prefix + "词汇挑战star", 2);
        guide("Fox Finds a Hat 9/12");
        // logged out: this device's progress, stars and unlocks; the vocabulary opens at progress 3
        for (int level = 0; level <= 3; level++) {
            PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), prefix + "progress", level);
            // Pausing and resuming the guide makes it read the changed preferences again.
            host.front().pause().resume();
            host.settle();
            // Levels 0 to 3 show 0%, 30%, 60% and 100%. Only level 3 removes the lock.
            assertEquals(new String[]{"0%", "30%", "60%", "100%"}[level], text(R.id.tv_study_progress));
            assertEquals(level < 3, host.find("iv_lock", 0) != null);
        }
        assertEquals(2f, ((RatingBar) host.find("rating_item", 0)).getRating(), 0);
        // logged in: the server's progress, stars and locks
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "user_id", "7");
        host.front().pause().resume();
        host.settle();
        assertEquals("30%", text(R.id.tv_study_progress));
        assertEquals(3f, ((RatingBar) host.find("rating_item", 0)).getRating(), 0);
        assertTrue(host.find("iv_lock", 0) != null);
    }

    @Test
    public void theReaderPlaysTurnsAndTranslatesItsPages() throws Exception {
        host.buy("101");
        // A 60-second duration keeps the page audio playing while play is toggled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        guide("Fox Finds a Hat 9/12");
        study();
        host.click("bt_continue");
        host.click("play");
        assertTrue(host.find("play", 0).isSelected());
        host.click("play");
        assertFalse(host.find("play", 0).isSelected());
        host.click("trans");
        assertTrue(host.texts().contains("Fox walks in the wood.\n小狐狸在树林里散步。"));
        ViewPager pages = host.current().findViewById(R.id.image_pager);
        // Item 2 is the third page, shown as 3/3. Item 3 goes past the last page and brings up the
        // reading result.
        pages.setCurrentItem(2);
        host.settle();
        assertEquals("3/3", text(R.id.page_index));
        pages.setCurrentItem(3);
        host.settle();
        assertEquals("完成了读绘本", host.texts().get(0));
    }

    @Test
    public void aLockedCardOpensNothing() throws Exception {
        guide("Fox Finds a Hat 9/12");
        // Before buying, none of the four cards leaves the guide.
        for (String card : new String[]{"绘本学习", "词汇挑战", "阅读理解", "趣味配音"}) {
            host.click(card);
            assertEquals(GuideActivity.class, host.current().getClass());
        }
        // bought: the quiz stays locked until the study is done, the dubbing with steps opens; its stars show on its card
        host.buy("101");
        host.back();
        host.click("Fox Finds a Hat 9/12");
        host.click("词汇挑战");
        assertEquals(GuideActivity.class, host.current().getClass());
        host.click("趣味配音");
        assertEquals(DubVideoNewActivity.class, host.current().getClass());
        // The dubbing URL carries the lesson item id 1011 and index 3.
        assertTrue(host.current().getIntent().getStringExtra("url").endsWith("milesson_item_id=1011&index=3"));
        host.click("step_layout");
        host.click("record_btn");
        host.click("record_btn", 1);
        host.click("finish_btn");
        host.back();
        host.back();
        // The dubbing card's stars are read from the third rating_item.
        assertEquals(2f, ((RatingBar) host.find("rating_item", 2)).getRating(), 0);
    }
}
