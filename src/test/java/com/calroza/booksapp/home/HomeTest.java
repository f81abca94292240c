/*
 * Drives MainActivity through an AppHost that starts activities, clicks views by id name or
 * visible text, collects the texts on screen and runs queued work with settle(). Each test builds
 * the home screen with home() and then checks the pager page, which tab views are enabled,
 * preferences and what each tab lists. State is shared through the default EventBus and
 * PreferenceUtil preferences. A test posts an event or writes a preference, calls settle(), and
 * only then asserts. The host is closed after every test.
 */
package com.calroza.booksapp.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calroza.booksapp.learning.GuideActivity;
import com.calroza.booksapp.learning.VideoActivity;
import com.calroza.booksapp.login.SmsLoginActivity;
import com.calroza.booksapp.model.BookDetail;
import com.calroza.booksapp.model.BookInfo;
import com.calroza.booksapp.model.RedirectInfo;
import com.jalrorix.util.PreferenceUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.List;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/**
 * The home screen and its three tabs, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HomeTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own host and none carries
     * over.
     */
    private final AppHost host = new AppHost();

    /**
     * Runs after every test, even one whose assertion threw, so an open host never leaks into the
     * next test.
     */
    @After
    public void close() {
        host.close();
    }

    /** The home screen, after putting off the update that the stand-in server offers. */
    private MainActivity home() {
        MainActivity home = host.start(MainActivity.class);
        host.click("update_btn");
        return home;
    }

    /**
     * Reads the pager's current index: it is 1 after space2, and 0 after a BookDetail event or the
     * empty-books hint.
     */
    private int page(MainActivity home) {
        return ((ViewPager) home.findViewById(R.id.main_pager)).getCurrentItem();
    }

    @Test
    public void tabsSwitchPagesAndHighlightOnlyTheirOwn() {
        MainActivity home = home();
        // Once the home screen is up, the splash image must be GONE.
        assertEquals(View.GONE, home.findViewById(R.id.splash_img).getVisibility());
        // space2 selects page 1. Only that tab's view stays enabled and the other two are
        // disabled, which is how the selected tab is marked.
        host.click("space2");
        assertEquals(1, page(home));
        assertTrue(home.findViewById(R.id.tv_navigation2).isEnabled());
        assertFalse(home.findViewById(R.id.tv_navigation1).isEnabled());
        assertFalse(home.findViewById(R.id.iv_navigation3).isEnabled());
        assertTrue(host.texts().contains("最近阅读"));
    }

    @Test
    public void newIntentAndBookDetailSelectTheirTabs() {
        MainActivity home = home();
        // Delivers an Intent with tab=1 to the running activity, the way a relaunch would.
        // settle() lets the pager change page.
        host.front().newIntent(new Intent(home, MainActivity.class).putExtra("tab", 1));
        host.settle();
        assertEquals(1, page(home));
        // After the switch a sticky BookInfo is left on the bus, so subscribers that register
        // later still receive it.
        assertTrue(EventBus.getDefault().getStickyEvent(BookInfo.class) != null);
        // A BookDetail event sends the pager back to page 0.
        EventBus.getDefault().post(new BookDetail());
        host.settle();
        assertEquals(0, page(home));
    }

    @Test
    public void findShowsTheIndexAndGradeTabsRememberAndReport() throws Exception {
        MainActivity home = home();
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("使用指南", "精选推荐", "海洋朋友 Ocean Friends", "分级阅读", "学前")));
        // Picking the second grade tab stores its index 1 under find_grade_position, and the
        // server's user center then reports that grade.
        host.click("group2");
        assertTrue(host.texts().contains("一年级"));
        assertEquals(1, PreferenceUtil.getSharePref(RuntimeEnvironment.getApplication(), "find_grade_position", 0));
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response as one token.
        try (InputStream in = new URL(AppHost.serverUrl() + "/api/user_center").openStream()) {
            assertTrue(new Scanner(in, "utf-8").useDelimiter("\\A").next().contains("当前年级：一年级"));
        }
        // an index whose grade section comes before another: a tab's books still follow the tabs
        JsonObject index;
        try (InputStream in = new URL(AppHost.serverUrl() + "/api/index").openStream()) {
            index = JsonParser.parseString(new Scanner(in, "utf-8").useDelimiter("\\A").next()).getAsJsonObject();
        }
        JsonArray sections = index.getAsJsonObject("data").getAsJsonArray("data_list");
        // Moves section 1 to the end. For example, [a, b, c] becomes [a, c, b].
        sections.add(sections.remove(1));
        // The reordered index is handed to every FindFragment the manager holds through
        // reflection, as though it had just loaded.
        for (android.support.v4.app.Fragment tab : home.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FindFragment) {
                ReflectionHelpers.callInstanceMethod(tab, "onIndexLoaded", ReflectionHelpers.ClassParameter.from(JsonObject.class, index));
            }
        }
        host.settle();
        host.click("group1");
        List<String> texts = host.texts();
        // indexOf gives -1 for a missing text, so the >= 0 check keeps an absent book from passing
        // the order check.
        assertTrue(texts.indexOf("阳光农场 Sunny Farm") >= 0 && texts.indexOf("阳光农场 Sunny Farm") < texts.indexOf("精选推荐"));
    }

    @Test
    public void titleFadesInAndBannerAdvances() {
        MainActivity home = home();
        RecyclerView list = home.findViewById(R.id.rv_find);
        DiscreteScrollView gallery = home.findViewById(R.id.gallery);
        int banner = gallery.getCurrentItem();
        // Two settle calls give the banner's auto-advance time to move off its first item.
        host.settle();
        host.settle();
        assertNotEquals(banner, gallery.getCurrentItem());
        // A 400 px scroll fades the title fully in, to alpha 1 within 0.01.
        list.scrollBy(0, 400);
        host.settle();
        TextView title = home.findViewById(R.id.tv_title);
        assertEquals(1f, title.getAlpha(), 0.01f);
        assertEquals("发现", title.getText().toString());
    }

    @Test
    public void sectionMoreOpensTheFullList() {
        home();
        // The first tv_more_text is the recommend section's link. ShowMoreActivity receives the
        // type and the full-list URL as extras.
        host.click("tv_more_text");
        Intent intent = host.current().getIntent();
        assertEquals(ShowMoreActivity.class, host.current().getClass());
        assertEquals("recommend", intent.getStringExtra("type"));
        assertTrue(intent.getStringExtra("action").endsWith("/api/more?type=recommend"));
    }

    @Test
    public void serverDownShowsTheRetryLayoutAndPullOrTapReloads() {
        // Points the base URL at an unreachable address, so the first load fails and both tabs
        // show the retry text.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "test_base_url", "http://127.0.0.1:9");
        MainActivity home = host.start(MainActivity.class);
        assertTrue(host.texts().contains("加载失败，点击重试"));
        host.click("space2");
        assertTrue(host.texts().contains("加载失败，点击重试"));
        // The real URL is restored before the pull, so the reload can succeed.
        PreferenceUtil.setSharePref(home, "test_base_url", AppHost.serverUrl());
        View refresh = host.find("swipeRefreshLayout", 0);
        // The gesture is a down at y=100, moves in 50 px steps to 700, and an up, which is a 600
        // px downward drag. All events share one timestamp.
        long now = android.os.SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 700; y += 50) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 700, 0));
        host.settle();
        assertTrue(host.texts().contains("最近阅读"));
        host.click("space1");
        // Back on the find tab, tapping the error layout reloads the index.
        host.click("error_layout");
        assertTrue(host.texts().contains("精选推荐"));
    }

    @Test
    public void unknownSessionLogsOutAndTheListsSayWhy() {
        // The server rejects an unknown session id. The app then clears the stored id to an empty
        // string and shows a toast.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "sessionid", "expired");
        home();
        assertEquals("", PreferenceUtil.getSessionId(RuntimeEnvironment.getApplication()));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // My books shown, then refused: the rows go with the list that held them
        host.click("space2");
        assertTrue(host.texts().contains("最近阅读"));
        // The session is made bad again after my books has loaded. The BookProgress event makes
        // the tab reload, and when the server refuses, the rows already shown must go too.
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "sessionid", "expired");
        EventBus.getDefault().post(new com.calroza.booksapp.model.BookProgress());
        host.settle();
        assertFalse(host.texts().contains("最近阅读"));
    }

    @Test
    public void myBooksCardsOpenTheLessonAndTheVideo() {
        home();
        host.click("space2");
        // Cards are clicked by their text. The card with progress 9/12 opens the guide for lesson
        // item 1011, and the card with a time opens the video.
        host.click("Fox Finds a Hat 9/12");
        assertEquals(GuideActivity.class, host.current().getClass());
        assertTrue(host.current().getIntent().getStringExtra("url").endsWith("/api/challenge_list?milesson_item_id=1011"));
        host.back();
        host.click("Fox Finds a Hat 16小时前");
        assertEquals(VideoActivity.class, host.current().getClass());
        assertTrue(host.current().getIntent().getStringExtra("video").endsWith(".mp4"));
    }

    @Test
    public void emptyListsShowHintsAndTheBookHintLeadsToTheGradeTabs() throws Exception {
        // Empties the first user's reading, dubbing and purchase records, so each list shows its
        // empty hint.
        host.serveChanged("users.json", data -> {
            JsonObject guest = data.getAsJsonArray("users").get(0).getAsJsonObject();
            for (String records : new String[]{"reading", "dubbing", "purchases"}) {
                guest.add(records, new JsonArray());
            }
        });
        // Two saved readings with times 100 and 200. Once the server list is empty and the tab
        // reloads, they are listed newest first: 200 above 100.
        String saved = "{\"data\":{\"data_list\":[{\"category\":\"myreading\",\"list\":["
                + "{\"text\":\"Saved Earlier\",\"star\":1,\"max_star\":3,\"time\":100,\"action\":{\"url\":\"x\"}},"
                + "{\"text\":\"Saved Later\",\"star\":2,\"max_star\":3,\"time\":200,\"action\":{\"url\":\"y\"}}]}]}}";
        MainActivity home = home();
        host.click("space2");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("暂无记录", "暂无作品", "还没有购买绘本，去发现页看看吧 >")));
        PreferenceUtil.setSharePref(home, "local_reading", saved);
        EventBus.getDefault().post(new com.calroza.booksapp.model.BookProgress());
        host.settle();
        List<String> texts = host.texts();
        assertTrue(texts.indexOf("Saved Later") >= 0 && texts.indexOf("Saved Later") < texts.indexOf("Saved Earlier"));
        // The empty-books hint takes the user back to page 0.
        host.click("还没有购买绘本，去发现页看看吧 >");
        assertEquals(0, page(home));
    }

    @Test
    public void meAsksForPrivacyConsentAndOpensSettings() {
        home();
        host.click("space3");
        // Before the first login a consent dialog appears. Accepting it stores false under
        // first_login_warning and opens the SMS login.
        host.click("登录/注册");
        assertTrue(host.texts().contains("声明"));
        host.click("positive");
        assertFalse(PreferenceUtil.getSharePref(RuntimeEnvironment.getApplication(), "first_login_warning", true));
        assertEquals(SmsLoginActivity.class, host.current().getClass());
        host.back();
        host.click("设置");
        assertEquals(SettingActivity.class, host.current().getClass());
        // Settings is opened with its title passed as the title extra.
        assertEquals("设置", host.current().getIntent().getStringExtra("title"));
    }

    @Test
    public void aTurnShowsTheScreenMadeAnew() {
        MainActivity home = home();
        // A turn recreates the activity, so current() is a new instance, and in landscape the
        // window is wider than it is tall.
        host.turn("land");
        assertNotSame(home, host.current());
        assertTrue(host.texts().contains("精选推荐") && host.window().getWidth() > host.window().getHeight());
        host.turn("port");
        host.click("space3");
        host.click("设置");
        // Turning while in settings rebuilds settings. Back still lands on MainActivity, so the
        // back stack survives the turn.
        host.turn("land");
        assertTrue(host.texts().contains("清除缓存"));
        host.back();
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void loginRedirectShowsThePrivacyDialogOnHome() {
        home();
        // A redirect to the profile page raises the same consent dialog on the home screen that
        // login shows.
        RedirectInfo redirect = new RedirectInfo();
        redirect.redirect = "/page/profile";
        EventBus.getDefault().post(redirect);
        host.settle();
        assertTrue(host.texts().contains("声明"));
    }
}
