/*
 * Goes from my books into the ShowMoreActivity lists for the reading, dubbing and bought-book
 * sections, and from the me tab into SettingActivity. Each test enters through a helper that
 * starts MainActivity, dismisses the update prompt and picks a tab. A row is deleted by a long
 * click on its title followed by 确定. The list, and then my books after back, follow the server's
 * answer.
 */
package com.calroza.booksapp.home;

import android.content.Intent;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.learning.VideoActivity;
import com.jalrorix.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The "more" lists and the settings screen, opened from the home tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MoreTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    /**
     * The tv_more_text indexes 0, 1 and 2 pick the reading, dubbing and bought-book sections.
     */
    private void myBooks() {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space2");
    }

    @Test
    public void readingListDeletesARowAndRefreshesMyBooks() {
        myBooks();
        host.click("tv_more_text", 0);
        assertEquals(ShowMoreActivity.class, host.current().getClass());
        assertTrue(host.texts().contains("小狐狸找帽子"));
        host.longClick("Fox Finds a Hat");
        host.click("确定");
        // After the delete the next book moves up, and on returning to my books the deleted 9/12
        // progress is gone.
        assertFalse(host.texts().contains("小狐狸找帽子"));
        assertTrue(host.texts().contains("小鲸鱼"));
        host.back();
        assertFalse(host.texts().contains("9/12"));
    }

    @Test
    public void loggedOutMyBooksShowsTheLastListedReadingsWhenTheServerHasNone() {
        myBooks();
        host.click("tv_more_text", 0);
        host.longClick("Fox Finds a Hat");
        host.click("确定");
        // Deleting the last reading leaves the server's reading list empty.
        host.longClick("The Little Whale");
        host.click("确定");
        host.back();
        // the answer after the first delete listed the whale alone
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("The Little Whale", "5/12")));
    }

    @Test
    public void dubbingListOpensTheVideoAndDeletes() {
        myBooks();
        host.click("tv_more_text", 1);
        host.click("Fox Finds a Hat");
        assertEquals(VideoActivity.class, host.current().getClass());
        host.back();
        host.longClick("Fox Finds a Hat");
        host.click("确定");
        assertFalse(host.texts().contains("Fox Finds a Hat"));
    }

    @Test
    public void bookListShowsEachBooksValidity() throws Exception {
        // Buying book 101 first gives the list a book valid for one year from today, shown next to
        // an expired one.
        host.buy("101");
        myBooks();
        host.click("tv_more_text", 2);
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("有效期至 " + java.time.LocalDate.now().plusYears(1), "已于 2020-06-30 过期")));
    }

    private void settings() {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space3");
        host.click("设置");
    }

    @Test
    public void cacheIsMeasuredAndClearedOnlyAfterConfirming() throws Exception {
        // 2048 bytes is shown as 2.0KB (2048 / 1024 = 2.0).
        try (FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.bin"))) {
            out.write(new byte[2048]);
        }
        settings();
        assertTrue(host.texts().contains("2.0KB"));
        host.click("清除缓存");
        // Cancelling leaves the size alone. Only 确认 clears the cache down to 0B, with a toast.
        host.click("取消");
        assertTrue(host.texts().contains("2.0KB"));
        host.click("清除缓存");
        host.click("确认");
        assertTrue(host.texts().contains("0B"));
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void marketAndServerSwitchLeaveThroughIntents() {
        settings();
        host.click("给我们评分");
        // host.left holds the intent that left the app. Rating opens the market page for the app's
        // package.
        Intent market = host.left;
        assertEquals("market://details?id=com.calroza.booksapp", String.valueOf(market.getData()));
        host.click("切换服务器");
        assertTrue(host.texts().contains("当前是测试环境，切换至线网环境？"));
        // Confirming the server switch stores false under isTestEnv.
        host.click("确认");
        assertFalse(PreferenceUtil.getSharePref(RuntimeEnvironment.getApplication(), "isTestEnv", true));
        // the app starts again from its launcher screen, and asks about the update anew
        assertTrue(host.texts().contains("发现新版本"));
    }
}
