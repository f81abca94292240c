/*
 * Opens the book page in SimpleWebViewActivity through its ARouter route and taps the page's
 * buttons by label. The app answers each command the page sends by evaluating onAppMessage(json)
 * on the WebView, and reply reads that back from the last evaluated script. Installing a package
 * through host.install switches a command from its not-installed answer to the app flow, and
 * host.left holds the last intent that left the app. Preferences, network type and the location
 * service are set up before the taps that depend on them.
 */
package com.calroza.booksapp.web;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.ShareDialogActivity;
import com.calroza.booksapp.login.PwdLoginActivity;
import com.calroza.booksapp.login.SmsLoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.hfx.ui.MyWorkActivity;
import com.jalrorix.util.PreferenceUtil;
import com.m7.imkfsdk.chat.ChatActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The commands of the stand-in server's book page that reach other apps and services: WeChat, Alipay,
 * location, the scanner, customer service, the login screens, video, logs and images.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WebHostsTest {
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
    }

    /** The book page, opened by its route as the start command opens it. */
    private SimpleWebViewActivity open() {
        // settle runs the navigation so that current() is the new page.
        ARouter.getInstance().build("/jalrorix/openBaseWebView").withString("url", AppHost.serverUrl() + "/page/book/103").navigation();
        host.settle();
        return (SimpleWebViewActivity) host.current();
    }

    /** The last message sent to the page. */
    private static JsonObject reply(SimpleWebViewActivity page) {
        // Only the most recent script is kept, so each check reads the reply to the latest tap;
        // the "onAppMessage(" prefix and closing bracket are cut off before parsing.
        String js = shadowOf((WebView) page.getWebViewFragment().getContentView()).getLastEvaluatedJavascript();
        return JsonParser.parseString(js.substring("onAppMessage(".length(), js.length() - 1)).getAsJsonObject();
    }

    private static String text(JsonObject json, String key) {
        // Absent keys give null so assertions can compare without a has() check.
        return json.has(key) ? json.get(key).getAsString() : null;
    }

    @Test
    public void weChatPaysAndSignsInThroughItsAppOrSaysItIsMissing() {
        SimpleWebViewActivity page = open();
        host.click("支付方式");
        // Without the package, the app reports this payment as unavailable and it fails with code
        // 9999; the auth request only toasts.
        assertFalse(reply(page).get("wxpay").getAsBoolean());
        host.click("微信支付");
        assertEquals("9999", text(reply(page), "resultcode"));
        assertEquals("未安装微信客户端", text(reply(page), "message"));
        host.click("微信授权");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        host.install("com.tencent.mm");
        host.click("全部支付方式");
        assertTrue(reply(page).get("wxpay").getAsBoolean());
        // Once installed, payment shows the order; cancelling answers -2 with the page's return
        // URL.
        host.click("微信支付");
        assertTrue(host.texts().contains("订单 wx201410272009395522657a690389285100"));
        host.click("取消");
        assertEquals("wxpayRsp", text(reply(page), "command"));
        assertEquals("-2", text(reply(page), "resultcode"));
        assertEquals(AppHost.serverUrl() + "/page/redeem", text(reply(page), "return_url"));
        // Allowing returns the account's code; refusing answers the same command without one.
        host.click("微信授权");
        host.click("允许");
        assertEquals("wx-xiaoming", text(reply(page), "code"));
        host.click("微信授权");
        host.click("拒绝");
        assertEquals("wxauth_result", text(reply(page), "command"));
        assertFalse(reply(page).has("code"));
        // The mini-program request shows its id, path and version label.
        host.click("打开小程序");
        assertTrue(host.texts().containsAll(Arrays.asList("小程序 gh_d43f693ca31f", "pages/book?id=103", "正式版")));
    }

    @Test
    public void alipayAnswersUnpaidAndItsShareAsksThePage() {
        SimpleWebViewActivity page = open();
        // Payment is answered as cancelled (6001), and sharing is handed back to the page marked
        // with its platform.
        host.click("支付宝支付");
        assertEquals("alipay_result", text(reply(page), "command"));
        assertEquals("6001", text(reply(page), "resultcode"));
        assertEquals("用户取消", text(reply(page), "message"));
        host.click("支付宝分享");
        assertEquals("alipay", text(reply(page), "platform"));
    }


    @Test
    public void locationAnswersTheSavedPlaceThenAFixOrNullsWhenRefused() {
        // The saved place is answered at once, before any location is requested.
        PreferenceUtil.setSharePref(app, "user_latitude", "31.23");
        PreferenceUtil.setSharePref(app, "user_longitude", "121.47");
        PreferenceUtil.setSharePref(app, "user_city", "上海市");
        SimpleWebViewActivity page = open();
        host.click("定位");
        assertEquals("上海市", text(reply(page), "city"));
        // the person refuses the prompt
        Fragment request = page.getSupportFragmentManager().findFragmentByTag("permission_request");
        // Delivers a refusal to the permission fragment as the system would; the page then gets a
        // location reply with no coordinates.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle();
        assertEquals("location", text(reply(page), "command"));
        assertFalse(reply(page).has("latitude"));
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // With a last known network location and the permission granted, the reply carries it and
        // the coordinates are saved back as strings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        host.click("定位");
        assertEquals("39.9", text(reply(page), "latitude"));
        assertEquals("116.4", PreferenceUtil.getSharePref(app, "user_longitude", ""));
    }

    private void scan(String code) {
        // Types the content into the scanner screen and scans it.
        host.type("edit", code);
        host.click("扫描");
    }

    @Test
    public void scannedCodesGoToThePageOrTheirPlaces() {
        SimpleWebViewActivity page = open();
        host.click("扫码填写");
        // With no scanner installed, the scan intent leaves the app.
        assertEquals("com.google.zxing.client.android.SCAN", host.left.getAction());
        host.install("com.google.zxing.client.android");
        host.click("扫码填写");
        scan("ABC-123");
        assertEquals("ABC-123", text(reply(page), "text"));
        host.click("扫码填写");
        // Backing out of the scanner sends nothing, so the last reply still holds the earlier
        // text.
        host.back();
        assertEquals("ABC-123", text(reply(page), "text"));
        // The general scan sorts content: plain text is shown, and an ISBN lists matching books,
        // or the no-book message if there are none. An address on the store's own host opens in a
        // web view, and any other address asks before opening outside the app.
        host.click("扫一扫");
        scan("hello");
        assertTrue(host.describe().contains("扫码结果：hello"));
        host.back();
        host.click("扫一扫");
        scan("9787511500212");
        host.click("海洋朋友 Ocean Friends");
        assertEquals(AppHost.serverUrl() + "/page/book/103", ((WebView) ((SimpleWebViewActivity) host.current()).getWebViewFragment().getContentView()).getUrl());
        host.back();
        host.back();
        host.click("扫一扫");
        scan("9787000000000");
        assertTrue(host.texts().contains("没有找到相关绘本"));
        host.back();
        host.click("扫一扫");
        scan("https://www.yunshan.example/page/book/103");
        assertEquals("https://www.yunshan.example/page/book/103", ((WebView) ((SimpleWebViewActivity) host.current()).getWebViewFragment().getContentView()).getUrl());
        host.back();
        host.click("扫一扫");
        scan("http://other.example/gift");
        assertTrue(host.texts().contains("该地址http://other.example/gift不是云杉书城的地址，如果打开存在一定的风险。您确定要打开这个地址吗？"));
        host.click("继续");
        assertEquals("http://other.example/gift", host.left.getDataString());
        host.click("扫一扫");
        // A pc_login code is refused without a logged-in user; after a login it succeeds once, and
        // the same token is then refused as expired.
        scan("pc_login|t1");
        assertEquals("请先登录，再来扫描!", ShadowToast.getTextOfLatestToast());
        host.start(PwdLoginActivity.class, new Intent(app, PwdLoginActivity.class).putExtra("phone", "13800000001"));
        host.type("et_pwd", "abc12345");
        host.click("bt_login");
        // A login made on another screen is broadcast to the open page.
        assertEquals("broadcast_login", text(reply(page), "message"));
        host.click("扫一扫");
        scan("pc_login|t1");
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        host.click("扫一扫");
        scan("pc_login|t1");
        assertEquals("二维码已失效，请刷新后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareGoesToWeChatOrTheSheetAndTellsThePage() {
        SimpleWebViewActivity page = open();
        // Without the package sharing toasts and reports failure to the page; with it the send
        // sheet shows the book's title, and sending reports success. Screenshot sharing opens
        // ShareDialogActivity asking for an image.
        host.click("分享给朋友");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("share_result", text(reply(page), "command"));
        assertFalse(reply(page).get("success").getAsBoolean());
        host.install("com.tencent.mm");
        host.click("分享给朋友");
        assertTrue(host.texts().containsAll(Arrays.asList("发送给朋友", "海洋朋友")));
        host.click("发送");
        assertTrue(reply(page).get("success").getAsBoolean());
        host.click("截图分享");
        assertEquals(ShareDialogActivity.class, host.current().getClass());
        assertTrue(host.current().getIntent().getBooleanExtra("shareImage", false));
    }

    @Test
    public void kefuOpensTheChatWithThePagesOrderWhenOnline() {
        // Sets a logged-in user before the page opens.
        PreferenceUtil.setSharePref(app, "user_id", "1");
        PreferenceUtil.setSharePref(app, "sessionid", "s1");
        open();
        // With no network type the chat does not open; on Wi-Fi it opens with a greeting, the book
        // and the page's order.
        host.network(-1);
        host.click("联系客服");
        assertEquals("当前无网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        host.network(ConnectivityManager.TYPE_WIFI);
        host.click("联系客服");
        assertEquals(ChatActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(Arrays.asList("您好，请问有什么可以帮您？", "海洋朋友", "订单 10301（待付款）")));
    }

    @Test
    public void loginScreensAndMyWorksOpenFromThePage() {
        open();
        // The first login tap is declined at the consent dialog; the second is accepted and opens
        // the SMS screen.
        host.click("登录");
        host.click("negtive");
        host.click("登录");
        assertTrue(host.texts().contains("声明"));
        host.click("positive");
        assertEquals(SmsLoginActivity.class, host.current().getClass());
        host.back();
        // The password, bind and change-phone commands open the login screens with states 1, 2 and
        // 3; the password command also stores 6 under pwd_length.
        host.click("修改密码");
        assertEquals(1, host.current().getIntent().getIntExtra("state", 0));
        assertEquals(6, (int) PreferenceUtil.getSharePref(app, "pwd_length", 0));
        host.back();
        host.click("绑定手机");
        assertEquals(2, host.current().getIntent().getIntExtra("state", 0));
        host.back();
        host.click("更换手机");
        assertEquals(3, host.current().getIntent().getIntExtra("state", 0));
        host.back();
        host.click("提交作品");
        assertEquals(MyWorkActivity.class, host.current().getClass());
    }

    @Test
    public void aVideoPlaysAndThePageHearsWhetherItWasWatched() {
        SimpleWebViewActivity page = open();
        // On mobile data the video screen asks first; exiting there tells the page the video was
        // not watched.
        host.network("mobile");
        host.click("看动画");
        host.click("tv_exit_play");
        assertEquals("video_play_result", text(reply(page), "command"));
        assertFalse(reply(page).get("completed").getAsBoolean());
        host.network("wifi");
        host.click("看动画");
        // Settles up to 20 times until the video finishes and its screen closes, returning to the
        // page.
        for (int i = 0; i < 20 && host.current() != page; i++) {
            host.settle();
        }
        assertTrue(reply(page).get("completed").getAsBoolean());
    }

    @Test
    public void theAppsLogIsUploadedToTheServer() throws Exception {
        SimpleWebViewActivity page = open();
        // The first button writes an error to the log that the upload then sends; the reply lists
        // the uploaded files' paths on the server.
        host.click("坏消息");
        host.click("上传日志");
        String path = reply(page).get("logs").getAsJsonArray().get(0).getAsString();
        try (InputStream in = new URL(AppHost.serverUrl() + path).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("E/booksapp: 消息错误"));
        }
        // With the network off, the command is posted straight into the page's jalrorix JavaScript
        // interface, and the upload reports failure.
        host.network("off");
        ((AbsWebViewFragment.JsBridge) shadowOf((WebView) page.getWebViewFragment().getContentView()).getJavascriptInterface("jalrorix"))
                .postMessage("{\"command\":\"onUploadLog\"}");
        host.settle();
        assertFalse(reply(page).get("resultcode").getAsBoolean());
    }

    @Test
    public void pickedImagesAreUploadedOrChosenAndALoggedOutUploadAsksForTheLogin() throws Exception {
        // Two images are put in DCIM so that the picker lists them by file name.
        File pictures = new File(Environment.getExternalStorageDirectory(), "DCIM");
        pictures.mkdirs();
        Files.copy(new File("stubs/server/data/img/cover_red.png").toPath(), new File(pictures, "red.png").toPath());
        Files.copy(new File("stubs/server/data/img/cover_blue.png").toPath(), new File(pictures, "blue.png").toPath());
        SimpleWebViewActivity page = open();
        host.click("选择图片");
        host.click("blue.png");
        host.click("完成");
        // Choosing an image needs no login and answers its local path.
        assertEquals("choose_image_result", text(reply(page), "command"));
        assertTrue(text(reply(page), "local_path").endsWith("blue.png"));
        host.click("上传图片");
        host.click("red.png");
        host.click("完成");
        // Uploading without a user id toasts and opens the SMS screen; uploading to the object
        // store does the same.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(SmsLoginActivity.class, host.current().getClass());
        host.back();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.click("上传到OSS");
        host.click("blue.png");
        host.click("完成");
        assertEquals(SmsLoginActivity.class, host.current().getClass());
        host.back();
        // With a user id set the upload goes through, and its URL serves the same number of bytes
        // as the file.
        PreferenceUtil.setSharePref(app, "user_id", "1");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.click("上传图片");
        host.click("red.png");
        host.click("完成");
        assertEquals("upload_result", text(reply(page), "command"));
        try (InputStream in = new URL(text(reply(page), "url")).openStream()) {
            assertEquals(new File(pictures, "red.png").length(), in.readAllBytes().length);
        }
        // the page carries the token that the server issued for its folder of the object store
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        host.click("上传到OSS");
        host.click("blue.png");
        host.click("完成");
        // The object key is the folder answers/103 plus the file name, and the URL adds a ?120x160
        // suffix.
        assertEquals(AppHost.serverUrl() + "/oss/answers/103/blue.png?120x160", text(reply(page), "url"));
        assertEquals("answers/103/blue.png", text(reply(page), "oss_object_key"));
        try (InputStream in = new URL(AppHost.serverUrl() + "/oss/answers/103/blue.png").openStream()) {
            assertEquals(new File(pictures, "blue.png").length(), in.readAllBytes().length);
        }
    }
}
