/*
 * Tests Connect7MKefuActivity. Depending on login and network, it sends the user to log in, shows
 * a toast, opens the chat SDK's ChatActivity, or gives up after a timeout. Login is faked by
 * writing user_id, sessionid and a nickname into preferences, and connectivity is set through
 * host.network. One test replaces RxJava's schedulers, so cleanup after each test both closes the
 * host and resets RxJavaPlugins.
 */
package com.calroza.booksapp.home;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.login.SmsLoginActivity;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.util.PreferenceUtil;
import com.m7.imkfsdk.chat.ChatActivity;
import com.m7.imkfsdk.view.CircularImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer service: login first, the network, the chat screen with the order and the device text, and
 * the timeout when the chat does not open.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KefuTest {
    private final AppHost host = new AppHost();
    /**
     * Used to write preferences and to read activities started outside the host.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
        // Removes the scheduler handlers the timeout test installs. Left in place, they would
        // reroute the timers of every later test.
        RxJavaPlugins.reset();
    }

    private void login() {
        PreferenceUtil.setSharePref(app, "user_id", "1");
        PreferenceUtil.setSharePref(app, "sessionid", "s1");
        // The nickname key carries user id 1. The chat shows the name with the 米盒_ prefix.
        PreferenceUtil.setSharePref(app, "nick_name_1", "小明");
    }

    @Test
    public void loggedOutItAsksForTheLogin() throws InterruptedException {
        // Built directly with Robolectric rather than through the host, so the login start is read
        // from the shadow application.
        Connect7MKefuActivity kefu = Robolectric.buildActivity(Connect7MKefuActivity.class).setup().get();
        Intent next = null;
        // Polls up to 50 times, 20 ms apart (about one second), idling the main looper each time,
        // until a started Intent shows up.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertTrue(kefu.isFinishing());
        assertEquals(SmsLoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void offlineItSaysSo() {
        login();
        // network(-1) means there is no connection. The activity shows a toast and finishes,
        // leaving nothing on top.
        host.network(-1);
        host.start(Connect7MKefuActivity.class);
        assertEquals("当前无网络，请检查网络连接！", ShadowToast.getTextOfLatestToast());
        assertNull(host.current());
    }

    @Test
    public void theChatShowsTheOrderAndTheDeviceText() {
        login();
        // On wifi with an order extra, the chat shows the robot greeting, the order with its
        // status in parentheses, and the price.
        host.network(ConnectivityManager.TYPE_WIFI);
        OrderMessageEntity order = new OrderMessageEntity();
        order.title = "Fox Finds a Hat";
        order.order_title = "订单 20201";
        order.desc = "已付款";
        order.price = "¥19.90";
        host.start(Connect7MKefuActivity.class, new Intent(app, Connect7MKefuActivity.class).putExtra("kefu_order", order)
                .putExtra("robot_message", "您好，有什么可以帮您？").putExtra("sendLog", true));
        assertEquals(ChatActivity.class, host.current().getClass());
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("米盒_小明", "您好，有什么可以帮您？", "Fox Finds a Hat",
                "订单 20201（已付款）", "¥19.90")));
        // The device text is the last text collected. It carries the user id and the network type.
        String device = host.texts().get(host.texts().size() - 1);
        assertTrue(device, device.startsWith("APP名称：") && device.contains("用户id:1") && device.contains("网络类型:wifi"));
        // the agent's picture is round: its corner stays clear
        CircularImage agent = (CircularImage) ((ViewGroup) ((ViewGroup) host.current().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The class-wide NATIVE graphics mode makes draw() produce real pixels. The corner pixel
        // at (2,2) must be fully transparent, and the centre pixel must have the expected colour.
        Bitmap bitmap = Bitmap.createBitmap(agent.getWidth(), agent.getHeight(), Bitmap.Config.ARGB_8888);
        agent.draw(new Canvas(bitmap));
        assertEquals(0, Color.alpha(bitmap.getPixel(2, 2)));
        assertEquals(0xFF3F8EFC, bitmap.getPixel(agent.getWidth() / 2, agent.getHeight() / 2));
        host.back();
        // Back leaves the chat, and the kefu activity is gone as well.
        assertNull(host.current());
    }

    @Test
    public void aChatThatDoesNotOpenTimesOut() {
        login();
        TestScheduler clock = new TestScheduler();
        // Computation timers run on a TestScheduler that the test moves by hand, and new-thread
        // work runs inline on trampoline, so the 15-second wait passes at once.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        RxJavaPlugins.setNewThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // no one opens the chat screen that the service asks for
        Connect7MKefuActivity kefu = Robolectric.buildActivity(Connect7MKefuActivity.class).setup().get();
        clock.advanceTimeBy(15, TimeUnit.SECONDS);
        // After the clock jumps 15 seconds, idling the looper for 100 ms runs the toast and the
        // finish on the main thread.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("连线超时，请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(kefu.isFinishing());
    }
}
