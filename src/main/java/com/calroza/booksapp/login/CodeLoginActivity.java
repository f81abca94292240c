/*
 * Screen where the user types an SMS verification code for a phone number passed in the intent.
 * initViews reads the phone and a state value, shows the tip and starts the resend countdown. When
 * VerifyCodeView reports a complete code, onCodeEntered picks a request by state. Resending goes
 * through sendVerifyCode and sendImageCaptcha, and the overrides onImageCaptchaEntered,
 * onImageCaptchaCancelled and onSendCaptchaResult handle the outcomes. The countdown timer is
 * shared by these paths and drives the button1 label; it is released in onDestroy.
 */
package com.calroza.booksapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;
import com.calroza.booksapp.view.VerifyCodeView;
import com.jalrorix.tools.RxTimerUtil;
import com.jalrorix.tools.ThinkingAnalyticsHelper;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;

import java.util.HashMap;

/**
 * Opened through ARouter by this path; initViews expects the extras phone, state and phone_secret.
 */
@Route(path = "/jalrorix/verifyCode")
public class CodeLoginActivity extends BaseLoginActivity {

    @BindView(R.id.btn1)
    TextView button1;
    @BindView(R.id.tv_tip)
    TextView tipText;
    @BindView(R.id.verify_code)
    VerifyCodeView verifyCodeView;
    @BindView(R.id.tv_profile)
    TextView tv_profile;

    private RxTimerUtil countDownTimer;

    /**
     * The number sent with every request; phone_secret is only shown in the tip.
     */
    private String phone;
    /**
     * The last code entered, also passed on to the password screen in onRegisterPending.
     */
    private String captcha;
    /**
     * Besides the listed values, onCodeEntered also handles 3, 4 and 5.
     */
    private int state;//“state”,0:注册登录，1:修改密码，2、6:绑定手机号
    /**
     * Either captcha_pwd for state 1 or captcha_login for every other state.
     */
    private String captchaType;

    @Override
    public void onBackPressed() {
        // The back event is tracked after the default handling, using the same state-to-page
        // mapping as onCreate and onDestroy.
        super.onBackPressed();
        HashMap map = new HashMap<>();
        map.put("page", "输入验证码页面");
        map.put("button", "返回");
        if (state == 2 || state == 6) {
            map.put("pre_page", "绑定手机号");
        } else if (state == 0) {
            map.put("pre_page", "注册登录页面");
        } else if (state == 1) {
            map.put("pre_page", "修改密码页面");
        } else {
            map.put("pre_page", "");
        }
        ThinkingAnalyticsHelper.trackEvent("nb_app_click", map);
    }

    @OnClick(R.id.tv_profile)
    void protocol() {
        openProtocol();
    }

    @OnClick(R.id.layout)
    void hideKeyboard() {
        Utils.hideKeyboard(this, verifyCodeView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initViews uses them.
        setContentView(R.layout.activity_login_code);
        ButterKnife.bind(this);

        // initViews reads "state" from the intent, so it must run before the analytics map below.
        // Until then, state is 0.
        initTitleBar();
        initViews();

        HashMap map = new HashMap<>();
        map.put("page", "输入验证码页面");
        if (state == 2 || state == 6) {
            map.put("pre_page", "绑定手机号");
        } else if (state == 0) {
            map.put("pre_page", "注册登录页面");
        } else if (state == 1) {
            map.put("pre_page", "修改密码页面");
        } else {
            map.put("pre_page", "");
        }
        ThinkingAnalyticsHelper.trackEvent("nb_app_view_enter", map);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HashMap map = new HashMap<>();
        map.put("page", "输入验证码页面");
        if (state == 2 || state == 6) {
            map.put("pre_page", "绑定手机号");
        } else if (state == 0) {
            map.put("pre_page", "注册登录页面");
        } else if (state == 1) {
            map.put("pre_page", "修改密码页面");
        } else {
            map.put("pre_page", "");
        }
        ThinkingAnalyticsHelper.trackEvent("nb_app_view_close", map);

        // Cancelling and dropping the timer stops the countdown callbacks that write to button1.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        state = intent.getIntExtra("state", 0);
        String phone_secret = intent.getStringExtra("phone_secret");

        tipText.setText("验证码已发送至+86 " + phone_secret);
        verifyCodeView.requestFocus();
        verifyCodeView.setCallback(new VerifyCodeView.InputCompleteListener() {
            @Override
            public void onInputComplete(CharSequence input) {
                onCodeEntered(input.toString());
            }
        });
        // Html.fromHtml colors only the agreement title, but a tap anywhere on tv_profile opens it
        // through protocol().
        tv_profile.setText(Html.fromHtml("登录代表您已同意<font color='#00b9ff'>《用户协议及隐私政策》</font>"));
        tv_profile.setVisibility(View.VISIBLE);
        // The tip says a code was already sent, so the resend button starts locked by the
        // countdown.
        startCountDown();
    }

    private void onCodeEntered(final String input) {
        // Routes by state: 2 binds the phone, 3 checks the user with the code, 4 and 5 change the
        // mobile number with a flag true only for 5, 6 uses its own bind call, and 0, 1 or any
        // other value logs in by code with a flag true only for 1.
        Utils.hideKeyboard(this, verifyCodeView);
        captcha = input;
        if (state == 2) {
            bindPhone(phone, captcha);
        } else if (state == 3) {
            checkUser(input);
        } else if (state == 4 || state == 5) {
            changeMobile(phone, captcha, state == 5);
        } else if (state == 6) {
            bindHuaweiPhone(phone, captcha);
        } else {
            loginByCaptcha(phone, captcha, state == 1);
        }
    }

    @Override
    protected void onRegisterPending(String token) {
        // Passes the token, the phone and the entered code to the set-password screen; type is 1
        // only for state 1 and 0 otherwise. finish() removes this screen, so going back does not
        // return to code entry.
        ARouter.getInstance().build("/jalrorix/setPwd")
                .withString("token", token)
                .withString("phone", phone)
                .withString("captcha", captcha)
                .withInt("type", state != 1 ? 0 : 1)
                .navigation();
        finish();
    }

    @OnClick(R.id.btn1)
    void sendVerifyCode() {
        HashMap map = new HashMap<>();
        map.put("page", "输入验证码页面");
        map.put("button", "重新获取验证码");
        // This mapping labels only state 2 as the binding page, so state 6 gets the empty label
        // here.
        if (state == 2) {
            map.put("pre_page", "绑定手机号");
        } else if (state == 0) {
            map.put("pre_page", "注册登录页面");
        } else if (state == 1) {
            map.put("pre_page", "修改密码页面");
        } else {
            map.put("pre_page", "");
        }
        ThinkingAnalyticsHelper.trackEvent("nb_app_click", map);

        // Checked before the button is touched, so a tap while offline leaves the countdown and
        // button state unchanged.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showErrorMessage("网络异常，请检查网络后重试");
            return;
        }
        // Disabling first blocks repeat taps while the countdown and request start.
        button1.setEnabled(false);
        startCountDown();

        Utils.hideKeyboard(this, verifyCodeView);
        // Kept so onImageCaptchaEntered can resend with the same type plus the code it receives.
        captchaType = state == 1 ? "captcha_pwd" : "captcha_login";
        // The first request carries no image code; the last argument is true only in the
        // phone-binding state 2.
        sendImageCaptcha(captchaType, phone, null, state == 2);
    }

    @Override
    protected void onSendCaptchaResult(int type) {
        // Results 0 and 2 need no action, 3 shows the notice that a code was already sent within
        // 60 seconds, and other values are ignored.
        switch (type) {
            case 2:
            case 0:
                break;
            case 3:
                showErrorMessage("60秒内已发送过验证码，请注意查收");
                break;
        }
    }

    @Override
    protected void onImageCaptchaEntered(String code) {
        sendImageCaptcha(captchaType, phone, code, state == 2);
    }

    @Override
    protected void onImageCaptchaCancelled() {
        // Stopping the countdown and re-enabling the button lets the user ask again after
        // dismissing the image captcha.
        countDownTimer.cancel();
        resetSendButton();
    }

    private void startCountDown() {
        // One timer is reused; cancelling the previous run keeps two runs from writing to button1
        // at once.
        if (countDownTimer == null) {
            countDownTimer = new RxTimerUtil();
        } else {
            countDownTimer.cancel();
        }
        // Each tick writes the tick number into the label and keeps the button disabled; onFinish
        // restores the resend label through resetSendButton.
        countDownTimer.interval(1000 * 60, new RxTimerUtil.IRxNext() {
            @Override
            public void onTick(Long number) {

                button1.setText(number + "s后重新发送");
                button1.setEnabled(false);
            }

            @Override
            public void onFinish() {
                resetSendButton();
            }
        });
    }

    private void resetSendButton() {
        button1.setText("重新发送短信验证码");
        button1.setEnabled(true);
    }
}
