/*
 * Runs the phone-number step shared by several account flows, chosen by the state extra: login
 * (0), password forgot or change (1), verifying the bound number (3) and changing the number (4
 * and 5). States 2 and 6 only switch the final flag of the captcha request. A text watcher keeps
 * the number grouped as three, four and four digits, and the SMS button is enabled only at 13
 * characters. sendSmsCode validates the number and calls the inherited sendImageCaptcha, after
 * which the overridden captcha callbacks retry with an entered image code, re-enable the button or
 * open the verifyCode route. A SuccessResult event closes the screen.
 */
package com.calroza.booksapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;
import com.calroza.booksapp.model.SuccessResult;
import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.tools.MobUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onFirstWechatLogin reopens this same route with state 2.
 */
@Route(path = "/jalrorix/openLogin")
public class SmsLoginActivity extends BaseLoginActivity implements View.OnClickListener {
    private TextView tipText;
    private TextView loginText;
    private EditText phoneEdit;
    private ImageView clearIcon;
    private TextView pwdLoginText;
    private ImageView pwdIcon;
    private TextView smsButton;
    private ImageView wxIcon;
    private TextView wechatText;
    private TextView profileText;
    private View dividerThird;
    private View dividerSecond;
    private View dividerFirst;
    private TextView elseText;
    private TextView jalrorixText;
    private ImageView jalrorixIcon;
    private ConstraintLayout mainLayout;//主布局对象
    /**
     * Bound phone number fetched through getUserPhone in states 0 and 3; in state 3 it is sent in
     * place of the masked field text.
     */
    private String cachedPhone;
    private int loginState;//登录的状态码
    private boolean forgetPwd = false;//忘记密码的标记
    private String redirectUrl;//登录后跳转的地址
    private String devicePhone;//从设备文件里读取到的手机号

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_sms);
        // Missing extras leave state 0, forgetPwd false and redirectUrl null.
        loginState = getIntent().getIntExtra("state", 0);
        forgetPwd = getIntent().getBooleanExtra("isForget", false);
        redirectUrl = getIntent().getStringExtra("redirect");
        initViews();
    }

    private void initViews() {
        initTitleBar();
        tipText = findViewById(R.id.tv_tip);
        loginText = findViewById(R.id.tv_login);
        phoneEdit = findViewById(R.id.et_phone);
        clearIcon = findViewById(R.id.iv_clear);
        pwdLoginText = findViewById(R.id.login_password);
        pwdIcon = findViewById(R.id.iv_pwd);
        smsButton = findViewById(R.id.bt_sms);
        wxIcon = findViewById(R.id.iv_wx);
        wechatText = findViewById(R.id.tv_wechat);
        profileText = findViewById(R.id.tv_profile);
        dividerThird = findViewById(R.id.divider3);
        dividerSecond = findViewById(R.id.divider2);
        dividerFirst = findViewById(R.id.divider1);
        elseText = findViewById(R.id.tv_else);
        jalrorixText = findViewById(R.id.tv_jalrorix);
        jalrorixIcon = findViewById(R.id.iv_jalrorix);
        mainLayout = findViewById(R.id.main_layout);

        // The whole text is clickable and opens the agreement URL through onClick.
        profileText.setText(Html.fromHtml("登录即代表您已同意<font color='#00b9ff'>《星云书屋用户协议》</font>"));
        profileText.setOnClickListener(this);

        devicePhone = FileUtil.getDeviceFile("device_PicBook.txt");
        // The watcher is attached before prefilling so that an injected number is grouped too:
        // "13812345678" becomes "138 1234 5678". A phone number from the intent takes priority
        // over the device-file number.
        phoneEdit.addTextChangedListener(phoneWatcher);
        if (!TextUtils.isEmpty(getIntent().getStringExtra("phone"))) {
            //从外部传过来的手机号
            phoneEdit.setText(getIntent().getStringExtra("phone"));
        } else if (!TextUtils.isEmpty(devicePhone)) {
            //设备手机号
            phoneEdit.setText(devicePhone);
        }
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEdit.setText(null);
            }
        });
        // Run once by hand because the watcher fires only on a change, and with no prefilled
        // number no change happens.
        updateSmsButton(phoneEdit.getText());
        updateViewsByState();
        // Puts the cursor after any prefilled or masked text.
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
        pwdLoginText.setOnClickListener(this);
        pwdIcon.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        wxIcon.setOnClickListener(this);
        wechatText.setOnClickListener(this);
        jalrorixIcon.setOnClickListener(this);
        jalrorixText.setOnClickListener(this);
        mainLayout.setOnClickListener(this);

        // This check runs after updateViewsByState, so in state 0 it overrides the VISIBLE set
        // there when WeChat is not installed.
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            wxIcon.setVisibility(View.GONE);
            wechatText.setVisibility(View.GONE);
        }
    }

    /**
     * 根据登录状态更新界面
     */
    private void updateViewsByState() {
        switch (loginState) {
            case 0://登录状态
                cachedPhone = getUserPhone(true, cachedPhone);
                loginText.setText("登录");
                tipText.setText("未注册手机号登录时将自动注册");
                wxIcon.setVisibility(View.VISIBLE);
                wechatText.setVisibility(View.VISIBLE);
                dividerThird.setVisibility(View.VISIBLE);
                dividerSecond.setVisibility(View.VISIBLE);
                elseText.setVisibility(View.VISIBLE);
                pwdLoginText.setVisibility(View.VISIBLE);
                jalrorixText.setVisibility(View.VISIBLE);
                jalrorixIcon.setVisibility(View.VISIBLE);
                pwdIcon.setVisibility(View.VISIBLE);
                break;
            case 1://密码状态
                if (!forgetPwd) {
                    loginText.setText("修改密码");
                    tipText.setText("");
                    profileText.setText("");
                } else {
                    loginText.setText("忘记密码");
                    tipText.setText("请输入你要找回密码的账号信息");
                    profileText.setText("");
                }
                break;
            case 3://验证原手机号
                cachedPhone = getUserPhone(true, cachedPhone);
                loginText.setText("输入已绑定的手机号");
                tipText.setText("为了账户安全，需要先验证您当前手机号");
                profileText.setText("");
                // Example: "13812345678" becomes "138****5678". Setting it runs the watcher, which
                // yields "138 **** 5678" (13 characters), so the SMS button is enabled even though
                // the field itself is locked.
                String phoneEncrypt = !TextUtils.isEmpty(cachedPhone) ? cachedPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2") : null;
                phoneEdit.setEnabled(false);
                //显示初始手机号
                phoneEdit.setText(phoneEncrypt);
                dividerFirst.setVisibility(View.GONE);
                clearIcon.setVisibility(View.GONE);
                break;
            // States 4 and 5 share their wording and, unlike state 3, leave the field editable.
            case 4:
            case 5:
                loginText.setText("更换手机号");
                tipText.setText("学习记录和已购绘本存储到手机账户，放心安全");
                profileText.setText("");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_wechat://微信登录
            case R.id.iv_wx:
                Utils.hideKeyboard(this, phoneEdit);
                wechatLogin();
                break;
            case R.id.tv_profile:
                openView(AppConfig.getAgreementUrl());
                break;
            case R.id.tv_jalrorix:
            case R.id.iv_jalrorix:
                openThirdPartyLogin();
                break;
            //密码登陆
            case R.id.login_password:
            case R.id.iv_pwd:
                Intent intent = new Intent();
                intent.setClass(this, PwdLoginActivity.class);
                intent.putExtra("phone", phoneEdit.getText().toString());
                startActivity(intent);
                break;
            //获取验证码
            case R.id.bt_sms:
                sendSmsCode();
                break;
            // 点击布局隐藏输入法
            case R.id.main_layout:
                Utils.hideKeyboard(this, phoneEdit);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFirstWechatLogin() {
        // The number passes through formatPhone with false, the same form that sendSmsCode sends,
        // and then this instance finishes.
        ARouter.getInstance().build("/jalrorix/openLogin").withInt("state", 2).withString("phone", formatPhone(phoneEdit.getText(), false)).navigation();
        finish();
    }

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (TextUtils.isEmpty(s)) {
                phoneEdit.setTextSize(18);
            } else {
                phoneEdit.setTextSize(24);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Spaces are dropped except at indices 3 and 8, and a space is inserted before
                    // the 4th and 9th kept characters. Deleting the first "1" of "138 1234 5678"
                    // gives "138 234 5678". Index 3 keeps its space, the space at index 7 is
                    // dropped, and the digits regroup as "138 2345 678".
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                            sb.insert(sb.length() - 1, ' ');
                        }
                    }
                }
                // Rewriting only when the result differs ends the recursion, since setText
                // re-enters onTextChanged with text that is already formatted.
                if (!sb.toString().equals(s.toString())) {
                    int index = start + 1;
                    // Cursor rule: start+1 sits after the changed character. If a space now sits
                    // there, the cursor jumps past it on insert and moves back on delete. Example:
                    // typing the 4th digit at start 3 gives "138 1", and the cursor goes to 5.
                    // A dropped space can leave the text no longer than start.
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        // With no space at start, a one-character delete puts the cursor back at
                        // start itself.
                        if (before == 1) {
                            index--;
                        }
                    }
                    phoneEdit.setText(sb.toString());
                    // The clamp keeps the selection within the rewritten text.
                    phoneEdit.setSelection(Math.min(index, sb.length()));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field rather than s, so it sees the text after any rewrite above.
            updateSmsButton(phoneEdit.getText());
        }
    };

    private void updateSmsButton(Editable s) {
        clearIcon.setVisibility(s == null || TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
        // 13 characters means 11 digits plus the two group spaces.
        smsButton.setEnabled(s != null && s.length() == 13);
    }

    private void sendSmsCode() {
        String phone = formatPhone(phoneEdit.getText(), false);
        if (loginState == 3) {
            // In state 3 the field shows only the masked bound number, so the request uses that
            // number itself.
            phone = cachedPhone;
        }
        // Both checks return before the button is disabled, so a rejected tap leaves it usable.
        if (!isPhoneValid(phone)) {
            showErrorMessage("请输入正确的手机号码");
            return;
        }
        if (!NetworkUtil.isNetworkConnected(this)) {
            showErrorMessage("网络异常，请检查网络后重试");
            return;
        }
        // Disabled while the request runs. It is enabled again by onSendCaptchaResult (types 0, 2,
        // 3) or onImageCaptchaCancelled. Other types leave it disabled.
        smsButton.setEnabled(false);
        // State 1 requests a captcha_pwd code and every other state requests captcha_login; the
        // last argument is true only in states 2 and 6.
        if (loginState == 1) {
            sendImageCaptcha("captcha_pwd", phone, null, loginState == 2 || loginState == 6);
        } else {
            //根据状态选择短信验证码的类型
            sendImageCaptcha("captcha_login", phone, null, loginState == 2 || loginState == 6);
        }
    }

    @Override
    protected void onSendCaptchaResult(int type) {
        // Type 0 only re-enables the button, while types 2 and 3 also move on to code entry and
        // log the click.
        if (type != 2 && type != 3) {
            if (type == 0) {
                smsButton.setEnabled(true);
            }
        } else {
            smsButton.setEnabled(true);
            String phone = formatPhone(phoneEdit.getText(), false);
            String requestPhone = loginState == 3 ? cachedPhone : phone;
            // The phone extra carries the number used for the request (cachedPhone in state 3),
            // while phone_secret carries formatPhone's true form of the field text; the current
            // state travels along too.
            ARouter.getInstance().build("/jalrorix/verifyCode").withString("phone", requestPhone).withString("phone_secret", formatPhone(phoneEdit.getText(), true)).withInt("state", loginState).navigation();
            // States 2 and 6 log type_bind, 0 logs type_login, 1 logs type_modify, and 3, 4, 5 or
            // any other value log type_change.
            String clickType = loginState == 2 || loginState == 6 ? "type_bind" :
                    (loginState == 0 ? "type_login" : (loginState == 1 ? "type_modify" : "type_change"));

            HashMap<String, String> map = new HashMap<>();
            map.put("type", clickType);
            MobUtil.sendMobClick(this, "login_getcode_click", map);
        }
    }

    @Override
    protected void onImageCaptchaEntered(String captcha) {
        // Repeats the request from sendSmsCode with the entered image code, choosing the captcha
        // type and the phone by state in the same way.
        String captchaType = loginState == 1 ? "captcha_pwd" : "captcha_login";
        String phone = formatPhone(phoneEdit.getText(), false);
        sendImageCaptcha(captchaType, loginState == 3 ? cachedPhone : phone, captcha, loginState == 2 || loginState == 6);
    }

    @Override
    protected void onImageCaptchaCancelled() {
        smsButton.setEnabled(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishLoginEvent(SuccessResult successResult) {
        // The redirect opens only after a state-0 flow that left the user logged in; the screen
        // closes on every event either way.
        if (!TextUtils.isEmpty(redirectUrl) && Utils.isLogin(this) && loginState == 0) {
            openView(redirectUrl);
        }
        finish();
    }
}
