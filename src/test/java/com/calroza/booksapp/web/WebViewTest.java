package com.calroza.booksapp.web;

import android.content.Intent;
import android.view.WindowManager;
import android.webkit.WebView;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.MainActivity;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.tools.WebViewUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web screen and the commands its pages send, on the stand-in server's book page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WebViewTest {
    private final AppHost host = new AppHost();

    @After
    public void close() {
        host.close();
    }

    private BaseWebViewActivity open(String path) {
        WebViewUtil.openView(AppHost.serverUrl() + path);
        host.settle();
        return (BaseWebViewActivity) host.current();
    }

    private static WebView webView(SimpleWebViewActivity screen) {
        return (WebView) screen.getWebViewFragment().getContentView();
    }

    /** Sends a message as the page's script does. */
    private void send(SimpleWebViewActivity screen, String json) {
        ((AbsWebViewFragment.JsBridge) shadowOf(webView(screen)).getJavascriptInterface("jalrorix")).postMessage(json);
        host.settle();
    }

    /** What the app last sent to the page. */
    private static String toPage(SimpleWebViewActivity screen) {
        return shadowOf(webView(screen)).getLastEvaluatedJavascript();
    }

    @Test
    public void bannerOpensItsPageAndBackGoesBackInThePageThenCloses() {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("海洋朋友 新书上架");
        BaseWebViewActivity page = (BaseWebViewActivity) host.current();
        String book = AppHost.serverUrl() + "/page/book/103";
        assertEquals(book, webView(page).getUrl());
        assertTrue(host.describe().contains("page: 海洋朋友 Ocean Friends 海底世界分级阅读"));
        // the page follows a link
        shadowOf(webView(page)).pushEntryToHistory(book);
        shadowOf(webView(page)).pushEntryToHistory(AppHost.serverUrl() + "/page/help");
        host.back();
        assertEquals(book, webView(page).getUrl());
        host.click("后退");
        assertEquals(MainActivity.class, host.current().getClass());
    }

    @Test
    public void tipsAndAlertsShowAndAnswerThePage() {
        BaseWebViewActivity page = open("/page/book/103");
        host.click("加入书架");
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
        host.click("购买说明");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("购买绘本", "购买后可阅读全部课程")));
        host.click("知道了");
        assertEquals("onAppMessage({\"command\":\"bought\",\"result\":\"ok\"})", toPage(page));
        host.click("删除记录");
        host.click("取消");
        assertEquals("onAppMessage(null)", toPage(page));
        host.click("删除记录");
        host.click("删除");
        assertEquals("onAppMessage({\"command\":\"delete\",\"result\":\"yes\"})", toPage(page));
        host.click("领金币");
        assertTrue(host.describe().contains("toast: 阅读奖励 +5 金币"));
    }

    @Test
    public void messagesThatAreBrokenAreDropped() {
        BaseWebViewActivity page = open("/page/book/103");
        int toasts = ShadowToast.shownToastCount();
        host.click("坏消息");
        send(page, "{\"command\":\"noSuchCommand\"}");
        send(page, "not json");
        assertEquals(toasts, ShadowToast.shownToastCount());
        host.click("加入书架");
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast());
    }
}
