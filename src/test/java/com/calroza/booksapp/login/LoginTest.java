/*
 * Runs the login flows end to end through AppHost, which starts activities, types into and clicks
 * views found by id or visible text, and exposes the current activity, the shown texts and the
 * snack-bar messages in host.bars. The SMS and image codes are read back from the server that
 * AppHost runs, so each flow types exactly the code that was issued. Typing a valid SMS code is
 * enough for a screen to act, with no further tap. Results are checked on the screen current
 * afterwards, on toasts, and on the user id, phone and session saved in preferences.
 */
package com.calroza.booksapp.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.AppHost;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.util.LocalPageSettings;
import com.calroza.booksapp.web.BaseWebViewActivity;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens against the stand-in server's account service, with the SMS and captcha codes
 * that it printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class LoginTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own host.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void close() {
        host.close();
        // Undoes the computation-scheduler handler that the countdown test installs; left in
        // place, later tests' timers would run only when a TestScheduler they never advance is
        // moved on.
        RxJavaPlugins.reset();
    }

    /**
     * Only types and taps send; which screen follows depends on the number: 13800000001 is an
     * existing account and 13900000009 a new one in the tests below.
     */
    private void sendCode(String phone) {
        host.type("et_phone", phone);
        host.click("bt_sms");
    }

    /**
     * Must follow a send, since it reads the server's most recent SMS code; the screens react to
     * the code being typed, with no confirm tap.
     */
    private void enterCode() {
        host.type("verify_code", AppHost.server().lastSmsCode());
    }

    /**
     * Most recent snack-bar text; at least one must have been shown.
     */
    private String lastBar() {
        return host.bars.get(host.bars.size() - 1);
    }

    /**
     * First view with the id, or null when the current screen has none; the tests rely on the null
     * to check that a view is absent.
     */
    private View view(String id) {
        return host.find(id, 0);
    }

    /**
     * The phone arrives as an intent extra, so the number is not typed; spaces in it, as in "139
     * 0000 0009", are accepted.
     */
    private void loginWithPassword(String phone, String password) {
        host.start(PwdLoginActivity.class, new Intent(app, PwdLoginActivity.class).putExtra("phone", phone));
        host.type("et_pwd", password);
        host.click("bt_login");
    }

    /**
     * The state extra selects which flow the SMS screen runs; the tests open states 3, 5 and 6
     * directly and read 1, 2 and 3 from screens that the book page opens.
     */
    private SmsLoginActivity openState(int state) {
        return host.start(SmsLoginActivity.class, new Intent(app, SmsLoginActivity.class).putExtra("state", state));
    }

    /**
     * From the main screen the login entry first shows a consent dialog, and after sending the
     * screen shows the number masked to its first three and last four digits. Logging in returns
     * to MainActivity, stores user 10001 and puts the session id into the web cookie for the base
     * URL.
     */
    @Test
    public void returningUserLogsInFromMeAndSeesTheirBooks() {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space3");
        host.click("登录/注册");
        host.click("positive");
        sendCode("13800000001");
        assertTrue(host.texts().contains("验证码已发送至+86 138****0001"));
        enterCode();
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("10001", Utils.getLoginUserId(app));
        assertEquals("sessionid=" + PreferenceUtil.getSessionId(app), CookieManager.getInstance().getCookie(AppConfig.getBaseUrl()));
        assertTrue(host.texts().contains("小明"));
        host.click("space2");
        assertTrue(host.texts().contains("A Trip to the Moon"));
    }

    /**
     * An unknown number leads to password setup, which has no menu_text. Five characters keep the
     * button disabled, the toggle shows the password as visible text, and 21 characters are
     * refused with the 6–20 rule; eight are accepted and close the screen. A later password login
     * fails once on a wrong password, then restores the same user id.
     */
    @Test
    public void newUserSetsAPasswordByTheRulesAndLogsInWithIt() {
        host.start(SmsLoginActivity.class);
        sendCode("13900000009");
        enterCode();
        assertTrue(host.texts().contains("设置密码"));
        assertNull(view("menu_text"));
        host.type("edit", "abc12");
        assertFalse(view("btn1").isEnabled());
        host.click("edit_pwd_toggle");
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, ((EditText) view("edit")).getInputType());
        host.type("edit", "abcdefghij0123456789x");
        host.click("btn1");
        assertEquals("密码要求6～20位字符", lastBar());
        host.type("edit", "secret99");
        host.click("btn1");
        assertNull(host.current());
        String userId = Utils.getLoginUserId(app);
        LocalPageSettings.logout(app);
        loginWithPassword("139 0000 0009", "secret98");
        assertEquals("手机号或密码错误", lastBar());
        host.type("et_pwd", "secret99");
        host.click("bt_login");
        assertEquals(userId, Utils.getLoginUserId(app));
    }

    /**
     * This number's account was deleted, so a confirmation dialog comes before the password step;
     * button1 accepts it.
     */
    @Test
    public void deletedAccountAsksBeforeRegistering() {
        host.start(SmsLoginActivity.class);
        sendCode("13800000002");
        enterCode();
        assertTrue(host.texts().contains("注册确认"));
        host.click("button1");
        assertTrue(host.texts().contains("设置密码"));
    }

    /**
     * The phone field groups digits 3-4-4 as they are typed: 1380000 shows as "138 0000" and
     * 01234567890 as "012 3456 7890". Seven digits keep send disabled; eleven digits starting with
     * 0 are formatted but refused on send.
     */
    @Test
    public void phoneFieldFormatsChecksAndLinks() {
        host.start(SmsLoginActivity.class);
        host.type("et_phone", "1380000");
        assertEquals("138 0000", ((TextView) view("et_phone")).getText().toString());
        // a space typed after a part of the number is dropped
        host.type("et_phone", "1380");
        ((EditText) view("et_phone")).append(" ");
        assertEquals("138 0", ((TextView) view("et_phone")).getText().toString());
        host.type("et_phone", "1380000");
        assertFalse(view("bt_sms").isEnabled());
        host.type("et_phone", "01234567890");
        assertEquals("012 3456 7890", ((TextView) view("et_phone")).getText().toString());
        host.click("bt_sms");
        assertEquals("请输入正确的手机号码", lastBar());
        // Clearing the field also removes the clear button itself.
        host.click("iv_clear");
        assertNull(view("iv_clear"));
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(view("et_phone"), 0);
        // A tap on the background layout hides the soft keyboard.
        host.click("main_layout");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        // The agreement link depends on the step: the agreement URL on the phone step, the app
        // protocol page once the code screen shows.
        host.click("tv_profile");
        assertEquals(AppConfig.getAgreementUrl(), host.current().getIntent().getStringExtra("url"));
        host.back();
        sendCode("13800000001");
        host.click("tv_profile");
        assertEquals(AppConfig.getBaseUrl() + "/app/protocol", host.current().getIntent().getStringExtra("url"));
        host.back();
        // Backing out of the code screen returns to the phone step rather than leaving login.
        host.click("iv_action_back");
        assertEquals(SmsLoginActivity.class, host.current().getClass());
    }

    /**
     * Within 60 s of a send, tapping send again reopens the code screen without a new code. Once
     * the server's clock has moved past that, each send first asks for an image captcha:
     * cancelling (btn2) leaves send usable, and a wrong captcha gets a toast while the dialog
     * stays open. Sends 2 to 5 succeed, and asking for a sixth is refused with the limit message.
     */
    @Test
    public void sendingAgainNeedsAnImageCaptchaAndStopsAtTheDailyLimit() {
        host.start(SmsLoginActivity.class);
        sendCode("13900000009");
        String first = AppHost.server().lastSmsCode();
        host.back();
        host.click("bt_sms");
        assertEquals(first, AppHost.server().lastSmsCode());
        assertEquals(CodeLoginActivity.class, host.current().getClass());
        host.back();
        AppHost.server().later(61);
        host.click("bt_sms");
        assertTrue(host.texts().contains("请输入图片验证码"));
        host.click("btn2");
        assertTrue(view("bt_sms").isEnabled());
        host.click("bt_sms");
        host.type("edit", "abcd");
        host.click("btn1");
        assertEquals("图片验证码输入错误", ShadowToast.getTextOfLatestToast());
        // Each round types the image code the server issued last, reaches the code screen, backs
        // out and waits 61 server seconds so the next tap is outside the 60 s window.
        for (int sent = 2; sent <= 5; sent++) {
            host.type("edit", AppHost.server().lastImageCode());
            host.click("btn1");
            assertEquals(CodeLoginActivity.class, host.current().getClass());
            host.back();
            AppHost.server().later(61);
            host.click("bt_sms");
        }
        assertEquals("操作已达上限，请联系客服", lastBar());
    }

    /**
     * The TestScheduler replaces the computation scheduler, so the resend countdown moves only
     * when the test advances clock; triggerActions runs the first tick, which shows 60 s. The
     * app's clock and the server's are separate: after 60 app seconds the resend button is
     * enabled, yet the server still refuses inside its 60 s window until later(61).
     */
    @Test
    public void codeScreenCountsDownResendsAndTellsWrongAndExpiredCodes() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        host.start(SmsLoginActivity.class);
        sendCode("13800000001");
        String old = AppHost.server().lastSmsCode();
        clock.triggerActions();
        host.settle();
        assertEquals("60s后重新发送", ((TextView) view("btn1")).getText().toString());
        host.type("verify_code", "000000");
        assertEquals("验证码错误", lastBar());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        host.settle();
        assertTrue(view("btn1").isEnabled());
        host.click("btn1");
        assertEquals("60秒内已发送过验证码，请注意查收", lastBar());
        AppHost.server().later(61);
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        host.settle();
        // While the image-code dialog is open, btn1, btn2 and edit address its confirm, cancel and
        // input; after a cancel, resend is enabled again one tick later.
        host.click("btn1");
        host.click("btn2");
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        host.settle();
        assertTrue(view("btn1").isEnabled());
        host.click("btn1");
        host.type("edit", AppHost.server().lastImageCode());
        host.click("btn1");
        // Once a newer code has been sent, the earlier one is refused as expired, and after 301
        // server seconds so is the newest.
        host.type("verify_code", old);
        assertEquals("验证码已过期，请重新获取", lastBar());
        AppHost.server().later(301);
        enterCode();
        assertEquals("验证码已过期，请重新获取", lastBar());
    }

    /**
     * The phone passed to the password screen carries into the forgotten-password flow, so send
     * needs no typing; the code leads to setting a new password, which then logs in user 10001.
     */
    @Test
    public void forgottenPasswordIsSetAgainWithAnSmsCode() {
        host.start(PwdLoginActivity.class, new Intent(app, PwdLoginActivity.class).putExtra("phone", "138 0000 0001"));
        host.click("tv_forget");
        assertTrue(host.texts().contains("忘记密码"));
        host.click("bt_sms");
        enterCode();
        assertTrue(host.texts().contains("设置新密码"));
        host.type("edit", "newpass1");
        host.click("btn1");
        LocalPageSettings.logout(app);
        loginWithPassword("13800000001", "newpass1");
        assertEquals("10001", Utils.getLoginUserId(app));
    }

    @Test
    public void phoneChangesAfterTheCurrentPhoneOrWithASignedKey() {
        // Logs in user 10001, whose bound phone is 13800000001.
        loginWithPassword("13800000001", "abc12345");
        // the device file, shared with the maker's other apps, holds another number: the code goes to the bound one
        FileUtil.saveDeviceFile("13900000077", "device_PicBook.txt");
        // Flow 3 verifies the bound phone first: the field is locked and the code goes to the
        // bound number, not the one in the device file. A wrong code gets a different message from
        // the plain login screen; a right one opens the new-phone step, whose code saves the new
        // number.
        openState(3);
        assertTrue(host.texts().contains("输入已绑定的手机号"));
        assertFalse(view("et_phone").isEnabled());
        host.click("bt_sms");
        host.type("verify_code", "000000");
        assertEquals("验证码错误或已过期，请重试", lastBar());
        enterCode();
        assertTrue(host.texts().contains("更换手机号"));
        sendCode("13900000044");
        enterCode();
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13900000044", PreferenceUtil.getUserPhone(app, "user_phone"));
        // Flow 5 takes the new number's code directly, without checking the current phone, and the
        // user id stays 10001.
        openState(5);
        sendCode("13900000055");
        enterCode();
        assertEquals("13900000055", PreferenceUtil.getUserPhone(app, "user_phone"));
        assertEquals("10001", Utils.getLoginUserId(app));
    }

    /** The WeChat app (its stand-in) signs in with that account, which stands for the code. */
    private void wechatAnswers(String code) {
        host.type("edit", code);
        host.click("允许");
    }

    /**
     * The iv_wx button appears only once com.tencent.mm is installed. An unseen code opens flow 2
     * to bind a phone, after which login completes and the screen closes; the same code later logs
     * straight into that user. Flow 6 binds a phone and logs in as well.
     */
    @Test
    public void firstWechatLoginBindsAPhoneAndHuaweiBindLogsIn() {
        host.start(SmsLoginActivity.class);
        assertNull(view("iv_wx"));
        host.back();
        host.install("com.tencent.mm");
        host.start(SmsLoginActivity.class);
        host.click("iv_wx");
        wechatAnswers("wx-newbie");
        assertEquals(2, host.current().getIntent().getIntExtra("state", 0));
        sendCode("13900000022");
        enterCode();
        String userId = Utils.getLoginUserId(app);
        assertNull(host.current());
        LocalPageSettings.logout(app);
        host.start(SmsLoginActivity.class);
        host.click("iv_wx");
        wechatAnswers("wx-newbie");
        assertEquals(userId, Utils.getLoginUserId(app));
        LocalPageSettings.logout(app);
        openState(6);
        sendCode("13900000066");
        enterCode();
        assertNull(host.current());
        assertEquals("13900000066", PreferenceUtil.getUserPhone(app, "user_phone"));
    }

    /**
     * Without the com.valletix.jalrorix package the button only toasts; with it, cancelling that
     * app's consent toasts a failure, and granting it logs in user 10001 and closes the screen.
     */
    @Test
    public void otherAppLoginHandsOverItsSession() {
        host.start(SmsLoginActivity.class);
        host.click("tv_jalrorix");
        assertEquals("请安装新版本纳米盒app", ShadowToast.getTextOfLatestToast());
        host.install("com.valletix.jalrorix");
        host.click("tv_jalrorix");
        host.click("取消");
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        host.click("tv_jalrorix");
        host.click("授权");
        assertEquals("10001", Utils.getLoginUserId(app));
        assertNull(host.current());
    }

    /**
     * Navigating the route first shows the consent dialog; the login screen then carries the
     * redirect extra, and after login a BaseWebViewActivity opens that URL.
     */
    @Test
    public void oneKeyRouteAsksForConsentFirstThenLogsInAndOpensTheRedirect() {
        host.start(MainActivity.class);
        host.click("update_btn");
        host.click("space3");
        String page = AppConfig.getBaseUrl() + "/page/profile";
        ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withString("redirect", page).navigation();
        host.settle();
        assertTrue(host.texts().contains("声明"));
        host.click("positive");
        assertEquals(page, host.current().getIntent().getStringExtra("redirect"));
        sendCode("13800000001");
        enterCode();
        assertEquals(BaseWebViewActivity.class, host.current().getClass());
        assertEquals(page, host.current().getIntent().getStringExtra("url"));
    }
}
