/*
 * Robolectric tests that drive the app's web screen. Each test opens a server page, either through
 * WebViewUtil or by starting an activity, and lets AppHost settle the main thread. It then clicks
 * page buttons by their labels and checks toasts, dialog texts, the next screen, and the last
 * script the app evaluated in the WebView. Messages from the page reach the app through the
 * JavaScript interface registered as "jalrorix". Replies from the app arrive as a call to
 * onAppMessage with a JSON argument, which reply() unwraps. EventBus subscribers are registered
 * only around the clicks whose events a test records.
 */
package com.calroza.booksapp.web;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.WindowManager;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.learning.GuideActivity;
import com.calroza.booksapp.login.SmsLoginActivity;
import com.calroza.booksapp.model.BookProgress;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.CloseViewTabsEvent;
import com.jalrorix.commonlib.event.HideLoading;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen and the commands its pages send, on the stand-in server's book page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WebViewTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own AppHost.
     */
    private final AppHost host = new AppHost();

    @After
    public void close() {
        // @After runs whether the test passed or failed, so the host is closed in every case.
        host.close();
    }

    private BaseWebViewActivity open(String path) {
        // openView takes a full URL, so the path is appended to the server's base URL. Settling
        // makes the opened screen current before the cast, which throws ClassCastException if that
        // screen is not a BaseWebViewActivity.
        WebViewUtil.openView(AppHost.serverUrl() + path);
        host.settle();
        return (BaseWebViewActivity) host.current();
    }

    private static WebView webView(SimpleWebViewActivity screen) {
        // The WebView shadow gives access to the view's history, its registered script interfaces
        // and the script evaluated on it.
        return (WebView) screen.getWebViewFragment().getContentView();
    }

    /** Sends a message as the page's script does. */
    private void send(SimpleWebViewActivity screen, String json) {
        ((AbsWebViewFragment.JsBridge) shadowOf(webView(screen)).getJavascriptInterface("jalrorix")).postMessage(json);
        // Settling lets any work the message started reach the screen before the caller asserts.
        host.settle();
    }

    /** What the app last sent to the page. */
    private static String toPage(SimpleWebViewActivity screen) {
        // Only the latest evaluated script is returned, so each check must come right after the
        // click it belongs to; a later reply replaces an earlier one.
        return shadowOf(webView(screen)).getLastEvaluatedJavascript();
    }

    @Test
    public void bannerOpensItsPageAndBackGoesBackInThePageThenCloses() {
        host.start(MainActivity.class);
        host.click("update_btn");
        // Clicking this banner must land on book page 103, with the page title shown.
        host.click("海洋朋友 新书上架");
        BaseWebViewActivity page = (BaseWebViewActivity) host.current();
        String book = AppHost.serverUrl() + "/page/book/103";
        assertEquals(book, webView(page).getUrl());
        assertTrue(host.describe().contains("page: 海洋朋友 Ocean Friends 海底世界分级阅读"));
        // the page follows a link
        shadowOf(webView(page)).pushEntryToHistory(book);
        shadowOf(webView(page)).pushEntryToHistory(AppHost.serverUrl() + "/page/help");
        host.back();
        // Back first moves within the page's history, and the screen stays open.
        assertEquals(book, webView(page).getUrl());
        // With no earlier history entry left, the back button closes the screen and returns to
        // MainActivity.
        host.click("后退");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void aNewPageHearsThatItIsShown() {
        // The first message a freshly opened page receives carries state "resume".
        assertEquals("resume", reply(open("/page/book/103")).get("state").getAsString());
    }

    @Test
    public void tipsAndAlertsShowAndAnswerThePage() {
        BaseWebViewActivity page = open("/page/book/103");
        host.click("加入书架");
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        host.click("购买说明");
        assertTrue(host.texts().containsAll(Arrays.asList("购买绘本", "购买后可阅读全部课程")));
        host.click("知道了");
        // Confirming the alert answers the page with command "bought" and result "ok".
        assertEquals("onAppMessage({\"command\":\"bought\",\"result\":\"ok\"})", toPage(page));
        host.click("删除记录");
        host.click("取消");
        // Cancelling the confirm dialog still answers, but with null instead of an object.
        assertEquals("onAppMessage(null)", toPage(page));
        host.click("删除记录");
        host.click("删除");
        // Only the destructive choice answers with result "yes".
        assertEquals("onAppMessage({\"command\":\"delete\",\"result\":\"yes\"})", toPage(page));
        host.click("领金币");
        assertTrue(host.describe().contains("toast: 阅读奖励 +5 金币"));
    }

    @Test
    public void messagesThatAreBrokenAreDropped() {
        BaseWebViewActivity page = open("/page/book/103");
        // The toast count taken before the three broken inputs is the baseline: the broken button,
        // an unknown command and text that is not JSON must add no toast.
        int toasts = ShadowToast.shownToastCount();
        host.click("坏消息");
        send(page, "{\"command\":\"noSuchCommand\"}");
        send(page, "not json");
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The bridge must still handle valid messages after the dropped ones.
        host.click("加入书架");
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
    }

    /** The last message sent to the page, as JSON. */
    private static JsonObject reply(SimpleWebViewActivity screen) {
        String js = toPage(screen);
        // Cuts the leading "onAppMessage(" and the trailing ")": "onAppMessage({\"a\":1})" becomes
        // {"a":1}. A reply of "onAppMessage(null)" parses to JsonNull, and getAsJsonObject then
        // throws IllegalStateException.
        return JsonParser.parseString(js.substring("onAppMessage(".length(), js.length() - 1)).getAsJsonObject();
    }

    @Test
    public void memberDialogsAndThePopupCard() {
        BaseWebViewActivity page = open("/page/book/103");
        host.click("会员绘本");
        assertTrue(host.texts().containsAll(Arrays.asList("会员专享", "开通会员后可阅读这本绘本")));
        // Joining membership opens the redeem page in a new web screen, which back then closes.
        host.click("开通会员");
        assertEquals(AppHost.serverUrl() + "/page/redeem", webView((SimpleWebViewActivity) host.current()).getUrl());
        host.back();
        host.click("会员说明");
        // The help link opens as another web screen.
        assertTrue(host.describe().contains("web: " + AppHost.serverUrl() + "/page/help"));
        host.back();
        host.click("签到");
        assertTrue(host.describe().contains("page: 签到成功，获得 5 颗星"));
        // The popup card closes in three ways: its close button, the dismiss view, and back.
        host.click("关闭");
        assertFalse(host.describe().contains("签到成功"));
        host.click("签到");
        host.click("view_dismiss");
        assertFalse(host.describe().contains("签到成功"));
        host.click("签到");
        host.back();
        assertFalse(host.describe().contains("签到成功"));
        // Back closed only the card; the page screen is still current.
        assertEquals(page, host.current());
    }

    @Test
    public void pagesOpenOtherScreensAndAnUnknownRouteGoesNowhere() {
        BaseWebViewActivity page = open("/page/book/103");
        host.click("阅读指南");
        SimpleWebViewActivity guide = (SimpleWebViewActivity) host.current();
        // The guide opens in its own web screen named "guide", which keeps the screen on at 0.8
        // brightness.
        assertEquals("guide", guide.getWebViewFragment().getViewName());
        assertTrue((guide.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0.8f, guide.getWindow().getAttributes().screenBrightness, 0.01f);
        // A CloseViewEvent carrying the view name "guide" closes that screen and returns to the
        // book page.
        EventBus.getDefault().post(new CloseViewEvent("guide"));
        host.settle();
        assertEquals(page, host.current());
        host.click("开始阅读");
        assertEquals(GuideActivity.class, host.current().getClass());
        // GuideActivity receives a "url" extra built from the server URL and milesson_item_id
        // 1031.
        assertEquals(AppHost.serverUrl() + "/api/challenge_list?milesson_item_id=1031", host.current().getIntent().getStringExtra("url"));
        host.back();
        host.click("在浏览器打开");
        // host.left must hold an intent whose data is the terms page URL.
        assertEquals(Uri.parse(AppHost.serverUrl() + "/page/terms.html"), host.left.getData());
        host.click("领取礼物");
        // This route opens nothing, so the book page stays current.
        assertEquals(page, host.current());
        host.click("我的绘本");
        host.click("update_btn");
        assertEquals(MainActivity.class, host.current().getClass());
        // The "tab" extra must be 1; the default of 0 would mean the extra was never set.
        assertEquals(1, host.current().getIntent().getIntExtra("tab", 0));
    }

    @Test
    public void pagesAskForTheDeviceAndTheUnreadCountsAndPostEvents() {
        Application app = RuntimeEnvironment.getApplication();
        // Unread counts are stored under keys that end in the user id: "unread_kefu_7" for
        // customer service and "unread_im_group_g1_7" for group g1.
        PreferenceUtil.setSharePref(app, "user_id", "7");
        PreferenceUtil.setSharePref(app, "unread_kefu_7", 3);
        PreferenceUtil.setSharePref(app, "unread_im_group_g1_7", 5);
        BaseWebViewActivity page = open("/page/book/103");
        host.click("设备信息");
        assertEquals("android", reply(page).get("os").getAsString());
        assertEquals("7", reply(page).get("user_id").getAsString());
        host.click("客服消息");
        assertEquals("query_csmsg", reply(page).get("command").getAsString());
        assertEquals(3, reply(page).get("unread").getAsInt());
        // im_unread must be 0 while the customer-service count is 3.
        assertEquals(0, reply(page).get("im_unread").getAsInt());
        host.click("班级消息");
        assertEquals(5, reply(page).get("unread").getAsInt());
        Events events = new Events();
        // The subscriber is registered only around the two clicks, so it records just the events
        // those clicks post, in the order they are posted.
        EventBus.getDefault().register(events);
        host.click("加载完成");
        host.click("刷新书架");
        // Unregistering before the assertion keeps later posts out of the list.
        EventBus.getDefault().unregister(events);
        assertEquals(Arrays.asList("HideLoading", "BookProgress"), events.seen);
    }

    public static class Events {
        final List<String> seen = new ArrayList<>();

        @Subscribe
        public void on(HideLoading event) {
            seen.add("HideLoading");
        }

        @Subscribe
        public void on(BookProgress event) {
            seen.add("BookProgress");
        }
    }

    @Test
    public void imagesAreSavedFromAUrlOrTheirDataAndAFailedLoadIsReported() {
        BaseWebViewActivity page = open("/page/book/103");
        // One image is saved from its URL; the next is saved from data the page sends.
        host.click("保存封面");
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
        assertEquals("save_picture_results", reply(page).get("command").getAsString());
        assertTrue(reply(page).get("success").getAsBoolean());
        host.click("保存贴纸");
        assertTrue(reply(page).get("success").getAsBoolean());
        // The saved images must land in the "jalrorix_images" folder under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jalrorix_images").list().length > 0);
        // A URL the server has no file for must fail with a failure toast and success false.
        send(page, "{\"command\":\"saveImg\",\"pic_url\":\"" + AppHost.serverUrl() + "/img/none.png\"}");
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());
        assertFalse(reply(page).get("success").getAsBoolean());
    }

    @Test
    public void screenOptionsTabsRefreshAndCloseEvents() {
        // These arrays run in parallel: index i gives tab i its URL, view name, title and
        // template. The first tab has a null template and the second uses "fullscreen".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseWebViewActivity.class)
                .putExtra("urls", new String[]{AppHost.serverUrl() + "/page/book/103", AppHost.serverUrl() + "/page/help"})
                .putExtra("view_names", new String[]{"book", "help"})
                .putExtra("titles", new String[]{"绘本", "帮助"})
                .putExtra("templates", new String[]{null, "fullscreen"});
        BaseWebViewActivity tabs = host.start(BaseWebViewActivity.class, intent);
        AbsWebViewFragment book = tabs.getWebViewFragment();
        host.click("帮助");
        assertEquals("help", tabs.getWebViewFragment().getViewName());
        // Switching tabs tells the page being left that its state is "pause".
        assertTrue(shadowOf((WebView) book.getContentView()).getLastEvaluatedJavascript().contains("\"state\":\"pause\""));
        // A RefreshEvent aimed at the "help" view loads the redeem page in that tab.
        EventBus.getDefault().post(new RefreshEvent("help", AppHost.serverUrl() + "/page/redeem"));
        host.settle();
        assertEquals(AppHost.serverUrl() + "/page/redeem", webView(tabs).getUrl());
        // Closing by the first tab's view name finishes the whole tabbed screen, so no activity
        // remains current.
        EventBus.getDefault().post(new CloseViewTabsEvent("book"));
        host.settle();
        assertNull(host.current());
    }

    @Test
    public void theLoginRouteAsksForConsentOnceThenOpensTheLogin() {
        open("/page/book/103");
        // Navigating the ARouter login path with a redirect first shows the consent dialog titled
        // "声明".
        ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withString("redirect", "/page/redeem").navigation();
        host.settle();
        assertTrue(host.texts().contains("声明"));
        host.click("positive");
        assertEquals(SmsLoginActivity.class, host.current().getClass());
        // Accepting opens SMS login, and the redirect path passes through unchanged.
        assertEquals("/page/redeem", host.current().getIntent().getStringExtra("redirect"));
    }
}
