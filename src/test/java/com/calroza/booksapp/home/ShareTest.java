/*
 * Opens VoiceShareActivity with a report JSON in the json_url extra, then calls showShare on the
 * current AbsFunctionActivity, which brings up ShareDialogActivity. Every outcome comes back
 * through callback() and is appended to results in order, so each sheet test ends by comparing the
 * whole list. A client app counts as missing until host.install adds its package, and each missing
 * client produces its own toast.
 */
package com.calroza.booksapp.home;

import android.content.Intent;
import android.graphics.Bitmap;

import com.calroza.booksapp.AppHost;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.event.FinishVoiceActivity;
import com.jalrorix.util.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The reading report, and the share sheet handing shares to WeChat, QQ and Weibo and their outcome back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ShareTest {
    private final AppHost host = new AppHost();
    // what the callers' ShareCallback heard: "<success> <type>"
    private final List<String> results = new ArrayList<>();

    @After
    public void close() {
        host.close();
    }

    private void report() {
        // first_win_points 5 becomes the box's +5. The counts produce 12本阅读完成, 8/10 and 80%.
        String json = "{\"data\":{\"first_win_points\":5,\"user_report_data\":{\"milesson_item_id\":1011,\"nick_name\":\"小明\","
                + "\"head_image\":\"" + AppHost.serverUrl() + "/img/head.png\",\"thumb_url\":\"" + AppHost.serverUrl() + "/img/cover_red.png\","
                + "\"pb_num\":12,\"chinese_name\":\"小狐狸找帽子\",\"text\":\"Fox Finds a Hat\",\"word_num\":150,\"title\":\"读得真棒\","
                + "\"answer_right_num\":8,\"answer_num\":10,\"answer_rate\":80,\"dubbing_score\":95}}}";
        host.start(VoiceShareActivity.class, new Intent(RuntimeEnvironment.getApplication(), VoiceShareActivity.class)
                .putExtra("json_url", json));
    }

    private AbsFunctionActivity.ShareCallback callback() {
        // The type is printed as null when the sheet closes without a platform chosen.
        return (success, type) -> results.add(success + " " + type);
    }

    /** A page's share command for the platform (null: the sheet). */
    private void share(String platform) {
        JsonObject page = new JsonObject();
        page.addProperty("url_image", AppHost.serverUrl() + "/img/cover_green.png");
        page.addProperty("url_link", AppHost.serverUrl() + "/page/book/102");
        page.addProperty("share_title", "谷仓里有谁");
        page.addProperty("share_friend", "一起来读《谷仓里有谁》");
        page.addProperty("share_content", "听声音，猜一猜谷仓里藏着哪些动物。");
        ((AbsFunctionActivity) host.current()).showShare(platform, page, callback());
        host.settle();
    }

    /**
     * Registered only around the back press, so it records just the finish event posted as the
     * report closes.
     */
    public static class BackSeen {
        boolean seen;

        @Subscribe
        public void onFinish(FinishVoiceActivity event) {
            seen = true;
        }
    }

    @Test
    public void reportShowsTheReadingAndItsTreasureBox() {
        report();
        assertTrue(host.texts().containsAll(Arrays.asList("小明", "12本阅读完成", "小狐狸找帽子", "学习了 150 个词汇",
                "答题正确  8/10", "80%", "95分")));
        // The first click on loading_anim opens the box and shows +5. The second click hides it
        // again.
        host.click("loading_anim");
        assertTrue(host.texts().contains("+5"));
        host.click("loading_anim");
        assertFalse(host.texts().contains("+5"));
        BackSeen back = new BackSeen();
        EventBus.getDefault().register(back);
        host.back();
        EventBus.getDefault().unregister(back);
        assertTrue(back.seen);
        assertNull(host.current());
    }

    @Test
    public void reportSharesItsUploadedScreenshotWhenLoggedIn() {
        report();
        // While logged out, the share button leaves the report on top. Once user_id is set, the
        // sheet opens.
        host.click("iv_share");
        assertEquals(VoiceShareActivity.class, host.current().getClass());
        PreferenceUtil.setSharePref(RuntimeEnvironment.getApplication(), "user_id", "1");
        host.click("iv_share");
        host.click("微信好友");
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals(VoiceShareActivity.class, host.current().getClass());
        // With the WeChat package installed, the timeline share shows a compose screen with the
        // report's line. Sending it shows a success toast and returns to the report.
        host.install("com.tencent.mm");
        host.click("iv_share");
        host.click("朋友圈");
        assertTrue(host.texts().containsAll(Arrays.asList("分享到朋友圈", "我读完了《Fox Finds a Hat》，得到9颗星")));
        host.click("发送");
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals(VoiceShareActivity.class, host.current().getClass());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sheetAnswersItsCallerWithTheOutcome() throws IOException {
        host.install("com.tencent.mm");
        report();
        share("sharefriend");
        assertTrue(host.texts().containsAll(Arrays.asList("发送给朋友", "谷仓里有谁")));
        host.click("取消");
        // A 40×60 PNG in the cache dir is shared as an image. The sheet shows it both as the
        // preview and as the blurred background.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ((AbsFunctionActivity) host.current()).showShare(image, null, null, null, null, null, callback());
        host.settle();
        ShareDialogActivity sheet = (ShareDialogActivity) host.current();
        assertNotNull(sheet.previewImg.getDrawable());
        assertNotNull(sheet.blurImg.getDrawable());
        host.click("朋友圈");
        host.click("发送");
        share(null);
        // Tapping the sheet's outer layout dismisses it, as back does below.
        host.click("layout");
        share(null);
        host.back();
        // an image that is gone has nothing to send
        ((AbsFunctionActivity) host.current()).showShare(new File(image.getParent(), "gone.png"), null, null, null, null, null, callback());
        host.settle();
        host.click("朋友圈");
        assertEquals("图片不存在，无法分享", ShadowToast.getTextOfLatestToast());
        // Trace: the cancelled friend share, the sent timeline image, then false null three times
        // for the layout tap, the back press and the missing image.
        assertEquals(Arrays.asList("false wx_friend", "true wx_timeline", "false null", "false null", "false null"), results);
    }

    @Test
    public void qqQzoneAndWeiboShareThroughTheirApps() {
        report();
        share("qq");
        assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
        host.install("com.tencent.mobileqq");
        share("qzone");
        assertTrue(host.texts().containsAll(Arrays.asList("分享到QQ空间", "一起来读《谷仓里有谁》")));
        host.click("发送");
        share("qq");
        host.click("取消");
        share("weibo");
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        host.install("com.sina.weibo");
        share("weibo");
        host.click("发送");
        // Trace: missing QQ, sent qzone, cancelled QQ, missing Weibo (reported with a null type),
        // sent Weibo.
        assertEquals(Arrays.asList("false qq", "true qzone", "false qq", "false null", "true weibo"), results);
    }
}
