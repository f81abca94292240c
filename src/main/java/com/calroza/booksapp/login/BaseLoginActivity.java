/*
 * Base activity for the login screens. It wraps the server calls for sending an SMS captcha (with
 * an image-captcha fallback), for captcha, password, wx and third-party-app login, for phone
 * binding, for the user check and for changing the mobile number. Every request runs on the io
 * scheduler and reports back on the main thread. Successful replies go through handleLoginResult
 * into onLoginComplete, which stores the login, posts events, tracks analytics and finishes the
 * activity. The flows share the disposables slots, cachedCapUk, pendingPassword and loginType.
 * Subclasses react through protected no-op hooks such as onSendCaptchaResult,
 * onImageCaptchaEntered, onRegisterPending and onFirstWechatLogin.
 */
package com.calroza.booksapp.login;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.androidadvance.topsnackbar.TSnackbar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.calroza.booksapp.R;
import com.calroza.booksapp.home.SysConfigTask;
import com.calroza.booksapp.model.BookProgress;
import com.calroza.booksapp.model.SuccessResult;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.web.SimpleWebViewActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.dialog.JalrorixNiceDialog;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.event.PicRefreshUserInfo;
import com.jalrorix.commonlib.model.BaseNetResult;
import com.jalrorix.commonlib.model.LoginResult;
import com.jalrorix.tools.DensityUtils;
import com.jalrorix.tools.EventUtil;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.MobUtil;
import com.jalrorix.tools.ThinkingAnalyticsHelper;
import com.jalrorix.util.DeviceUuidFactory;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.MD5Util;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewConvertListener;
import com.othershe.nicedialog.ViewHolder;
import com.zhy.base.fileprovider.FileProvider7;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract so that each login screen supplies its own layout and overrides only the hooks it
 * needs; every hook left alone does nothing.
 */
public abstract class BaseLoginActivity extends SimpleWebViewActivity {
    private ImageView backIcon, featureIcon;
    private TextView titleText, rightText;
    /**
     * User key from get_cap_uk, reused by sendImageCaptcha so later sends skip that request; it is
     * reset to null when a reply says BREAK, so the next send fetches a fresh key.
     */
    private String cachedCapUk;
    /**
     * Image captcha dialog currently shown, or null. The convert listener reads this field, not
     * its dialog parameter, to reach the dialog window.
     */
    private BaseNiceDialog captchaDialog;
    /**
     * Password from the last loginByPassword call; handleLoginResult saves it to preferences when
     * a login succeeds and it is non-empty. Only loginByPassword assigns it.
     */
    private String pendingPassword;
    /**
     * Set to 1 by handleWechatResult, 2 by loginByPassword and 3 by captchaLogin; onLoginComplete
     * reads it to choose the analytics labels, and its switch also labels the value 5.
     */
    protected int loginType;

    /**
     * One slot per request type: 0 send captcha, 1 captcha login, 2 password login, 3 wx login, 4
     * bindPhone, 5 checkUser, 6 changeMobile, 7 third-party login, 8 bindHuaweiPhone. Most
     * requests dispose their slot's previous subscription before starting, so only the latest
     * result of a repeated request is handled, and onDestroy disposes every live slot.
     */
    private Disposable[] disposables;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate so the setting is already in effect while the parent
        // activity sets itself up.
        DensityUtils.setEnable(false);
        super.onCreate(savedInstanceState);
        setDarkStatusIcon(true);
        // Created here and iterated in onDestroy, so onDestroy depends on onCreate having run.
        disposables = new Disposable[10];
    }

    /**
     * Looks up the shared title bar views, so it must be called after the content view is set. The
     * back icon is null-checked, but tv_right_text is not, so a layout without that view makes
     * this throw a NullPointerException.
     */
    public void initTitleBar() {
        backIcon = (ImageView) findViewById(R.id.iv_action_back);
        titleText = (TextView) findViewById(R.id.tv_action_title);
        featureIcon = (ImageView) findViewById(R.id.iv_action_feature);
        if (backIcon != null) {
            backIcon.setOnClickListener(this::onBackClick);
        }
        rightText = findViewById(R.id.tv_right_text);
        rightText.setOnClickListener(this::onRightTextClick);
    }
    private void onBackClick(View v) {
        goBack();
    }
    private void onRightTextClick(View v) {
        onRightTextClicked();
    }
    /**
     * Default back action for the back icon; subclasses override it to change what the icon does.
     */
    protected void goBack() { onBackPressed(); }
    /**
     * Sizes a placeholder view to the real status bar height on KitKat and later. The view must
     * already have layout params, because they are changed in place.
     */
    protected void adjustStatusBarHeight(View statusBar) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBar.getLayoutParams().height = Utils.getStatusBarHeight(this);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes each live subscription so no reply callback runs against the destroyed
        // activity; null slots are the requests never started.
        for (Disposable disposable : disposables) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
    }
    protected void showErrorMessage(CharSequence text) {
        showSnackbar(Color.RED, text);
    }
    /**
     * Shows a short TSnackbar on the content view. It is centered horizontally, its top padding
     * equals the status bar height so the text sits below the status bar, and it uses white text
     * on the given background.
     */
    protected void showSnackbar(int backgroundColor, CharSequence text) {
        TSnackbar snackbar = TSnackbar.make(findViewById(android.R.id.content), text, TSnackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        if (snackbarView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            snackbarView.setLayoutParams(layoutParams);
        }
        snackbarView.setPadding(snackbarView.getPaddingLeft(), Utils.getStatusBarHeight(this),
                snackbarView.getPaddingRight(), snackbarView.getPaddingBottom());
        snackbarView.setBackgroundColor(backgroundColor);
        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }
    /**
     * With hasSpaceAndStar, the first run of digits that has whitespace on both sides is replaced
     * by "****"; for example, "138 1234 5678" becomes "138****5678". Without it, every space is
     * removed, so "138 1234 5678" becomes "13812345678". Null input gives null.
     */
    protected String formatPhone(CharSequence charSequence, boolean hasSpaceAndStar) {
        if (charSequence == null) {
            return null;
        }
        String phone = charSequence.toString();
        if (hasSpaceAndStar) {
            return phone.replaceFirst("\\s\\d+\\s", "****");
        }
        return phone.replace(" ", "");
    }
    /**
     * Rejects only null and numbers with a leading "0"; an empty string passes and the length is
     * not checked.
     */
    protected boolean isPhoneValid(String phone) {
        return phone != null && !phone.startsWith("0");
    }
    /**
     * The type value only goes to the click analytics; the FAQ URL opened has a fixed query.
     */
    protected void openAccountFaq(String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        MobUtil.sendMobClick(this, "login_trouble_click", params);
        openView(AppConfig.getBaseUrl() + "/auth/cs_center_faq?type=账号问题");
    }
    protected void openProtocol() {
        openView(AppConfig.getBaseUrl() + "/app/protocol");
    }
    protected String getDevId() {
        // Builds a new DeviceUuidFactory on each call; every request below sends this value as
        // dev_id.
        return new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
    }
    /**
     * Looks in preferences first, then, if needLoadFile is set, in the device file, and returns
     * defaultIfEmpty when both are empty. For example, with no stored phone and needLoadFile
     * false, the result is defaultIfEmpty.
     */
    protected String getUserPhone(boolean needLoadFile, String defaultIfEmpty) {
        String phone = PreferenceUtil.getUserPhone(getApplicationContext(), "user_phone");
        if (needLoadFile && TextUtils.isEmpty(phone)) {
            phone = FileUtil.getDeviceFile("device_PicBook.txt");
        }
        if (TextUtils.isEmpty(phone)) {
            return defaultIfEmpty;
        }
        return phone;
    }

    /**
     * Two-step chain: it first gets a user key, either the cached one or one from get_cap_uk, then
     * calls sendcaptcha with it. imgcaptcha carries the text typed into the image captcha dialog,
     * if any. When firstLoginBindMobile is set, the extra bind_phone and "1" arguments are sent.
     * Results reach the hooks through handleSendCaptchaResult.
     */
    protected void sendImageCaptcha(String type, String username, String imgcaptcha, boolean firstLoginBindMobile) {
        if (disposables[0] != null && !disposables[0].isDisposed()){
            disposables[0].dispose();
        }
        Observable<String> obs;
        // With a cached key, the first network call is skipped entirely.
        if (!TextUtils.isEmpty(cachedCapUk)) {
            obs = Observable.just(cachedCapUk);
        } else {
            obs = ApiHandler.getBaseApi().get_cap_uk().map(new Function<BaseNetResult, String>() {
                @Override
                public String apply(BaseNetResult result) throws Exception {
                    // A non-SUCC reply throws here, so the chain ends in onError and reports
                    // failure code 0.
                    if (!"SUCC".equals(result.retcode)) {
                        throw new IllegalStateException("get_cap_uk fail: " + result.description);
                    }
                    // The cache is written inside map on the io thread, before the flatMap step
                    // uses the key.
                    cachedCapUk = result.description;
                    return result.description;
                }
            });
        }
        obs.flatMap(new Function<String, ObservableSource<LoginResult>>() {
            @Override
            public ObservableSource<LoginResult> apply(String user_key) throws Exception {
                String dev_id = getDevId();

                HashMap<String, String> params = new HashMap<>();

                params.put("username", username);
                params.put("user_key", user_key);
                params.put("dev_id", dev_id);
                params.put("imgcaptcha", imgcaptcha);
                Logger.d("username=" + username + ", imgcaptcha=" + imgcaptcha);
                // Only this flag decides between the two sendcaptcha forms; the params map is the
                // same for both.
                if (firstLoginBindMobile) {
                    return ApiHandler.getBaseApi().sendcaptcha(type, params, "bind_phone", "1");
                }
                return ApiHandler.getBaseApi().sendcaptcha(type, params, null, null);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<LoginResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[0] = d;
            }

            @Override
            public void onNext(LoginResult json) {
                handleSendCaptchaResult(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "sendcaptcha onError");
                showErrorMessage("请求失败请重试");
                // Code 0 tells subclasses the send failed; the same code is used for every failure
                // handled here.
                onSendCaptchaResult(0);
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Maps the server reply to onSendCaptchaResult codes: 0 failure, 1 limit reached, 2 sent, 3
     * already sent. For IMGCAPTCHA_ERROR no code is reported; the image captcha dialog is shown
     * instead, and the flow continues through onImageCaptchaEntered or onImageCaptchaCancelled.
     * Any other SUCC reply counts as sent.
     */
    private void handleSendCaptchaResult(LoginResult result) {
        Logger.d("handleResult: " + result);
        if (!"SUCC".equals(result.retcode)) {
            showErrorMessage(result.message);
            onSendCaptchaResult(0);
        } else {
            if ("BREAK".equals(result.msg)) {
                // The cached user key is dropped so the next send requests a new one from
                // get_cap_uk.
                cachedCapUk = null;
                showErrorMessage("验证码错误或已过期，请重试");
                onSendCaptchaResult(0);
                return;
            }
            if ("IMGCAPTCHA_ERROR".equals(result.msg)) {
                // NEED means an image captcha is required, so the dialog opens without an error
                // toast; otherwise the previous image code was wrong, so the toast comes first.
                if ("NEED".equals(result.img_code)) {
                    showImageCaptchaDialog();
                } else {
                    toast("图片验证码输入错误");
                    showImageCaptchaDialog();
                }
                return;
            }
            if ("HAS_SEND".equals(result.msg)) {
                onSendCaptchaResult(3);
                return;
            }
            if ("SMS_IP_MAXTIMES".equals(result.msg)) {
                showErrorMessage("操作已达上限，请联系客服");
                onSendCaptchaResult(1);
                return;
            }
            onSendCaptchaResult(2);
        }
    }
    /**
     * Dismisses any open captcha dialog first, so at most one is shown. The dialog has an input,
     * an image of the code and two buttons; touching outside does not dismiss it. Confirming
     * passes the text to onImageCaptchaEntered, and cancelling calls onImageCaptchaCancelled.
     */
    private void showImageCaptchaDialog() {
        dismissImageCaptchaDialog();
        captchaDialog = JalrorixNiceDialog.init()
                .setLayoutId(R.layout.layout_login_image_dialog)
                .setConvertListener(new ViewConvertListener() {
                    @Override
                    protected void convertView(ViewHolder viewHolder, BaseNiceDialog dialog) {
                        final EditText editText = viewHolder.getView(R.id.edit);
                        final View btn1 = viewHolder.getView(R.id.btn1);
                        // Focuses the input and forces the soft keyboard visible, so the code can
                        // be typed at once.
                        editText.requestFocus();
                        {
                            Window window = captchaDialog.getDialog().getWindow();
                            if (window != null) {
                                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                            }
                        }
                        editText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                            }
                            @Override
                            public void afterTextChanged(Editable editable) {
                                // The confirm button is enabled only with at least 4 characters;
                                // for example, "ab3" leaves it disabled and "ab3d" enables it.
                                // Before the first edit, its state is whatever the layout sets.
                                btn1.setEnabled(editable != null && editable.length() >= 4);
                            }
                        });
                        ImageView imageView = viewHolder.getView(R.id.image_code);
                        // The captcha image is loaded from this fixed server path into image_code.
                        String url = AppConfig.getBaseUrl() + "/auth/check_codeimage/";
                        GlideUtil.loadImage(BaseLoginActivity.this, url, 0, 0, true, 2, imageView);
                        btn1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The text is read before dismissing, because dismissal discards
                                // the dialog's views.
                                String captcha = editText.getText().toString();
                                dismissImageCaptchaDialog();
                                onImageCaptchaEntered(captcha);
                            }
                        });
                        final View btn2 = viewHolder.getView(R.id.btn2);
                        btn2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling also clears captchaDialog, so a later
                                // showImageCaptchaDialog starts clean.
                                dismissImageCaptchaDialog();
                                onImageCaptchaCancelled();
                            }
                        });
                    }
                })
                .setOutCancel(false)
                .setWidth(312)
                .setAnimStyle(R.style.DialogEnterExitAnimation)
                .show(getSupportFragmentManager());
    }
    protected void onImageCaptchaEntered(String captcha) {
    }
    protected void onImageCaptchaCancelled() {
    }
    /**
     * dismissAllowingStateLoss lets the dismiss go through even after the activity state has been
     * saved, and the field is cleared so a repeated call is a no-op.
     */
    private void dismissImageCaptchaDialog() {
        if (captchaDialog != null) {
            captchaDialog.dismissAllowingStateLoss();
            captchaDialog = null;
        }
    }
    /**
     * source=change_password is added only for the set-password path; the flag passed on to
     * captchaLogin is always false here.
     */
    protected void loginByCaptcha(String phone, String captcha, boolean is_from_set_pwd) {
        HashMap<String, String> params = new HashMap<>();

        params.put("phone", phone);
        params.put("captcha", captcha);
        if (is_from_set_pwd) {
            params.put("source", "change_password");
        }
        params.put("dev_id", getDevId());

        captchaLogin(params, false);
    }

    /**
     * An empty newPassword sends pass_pwd=1 instead of a password field, and captcha_token is sent
     * only when non-empty. This path passes true to captchaLogin.
     */
    protected void loginByCaptchaAndPassword(String phone, String captcha, String captcha_token, String newPassword, boolean is_from_set_pwd) {
        HashMap<String, String> params = new HashMap<>();

        params.put("phone", phone);
        params.put("captcha", captcha);//短信验证码
        if (!TextUtils.isEmpty(captcha_token)) {
            params.put("captcha_token", captcha_token);
        }
        if (TextUtils.isEmpty(newPassword)) {
            params.put("pass_pwd", "1");
        } else {
            params.put("password", newPassword);
        }
        if (is_from_set_pwd) {
            params.put("source", "change_password");
        }
        params.put("dev_id", getDevId());

        captchaLogin(params, true);
    }

    /**
     * Sets loginType to 3 before the request. The reply gets an is_from_set_pwd property added
     * before onCaptchaLoginSuccess, and onLoginComplete reads that property later.
     */
    protected void captchaLogin(HashMap<String, String> params, final boolean is_from_set_pwd) {
        loginType = 3;
        if (disposables[1] != null && !disposables[1].isDisposed()){
            disposables[1].dispose();
        }
        ApiHandler.getBaseApi().captcha_login(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[1] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                json.addProperty("is_from_set_pwd", is_from_set_pwd);
                onCaptchaLoginSuccess(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "captcha_login onError");
                showRequestFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void onCaptchaLoginSuccess(JsonObject json){
        // Writes "0" to the device file wx_info.txt; the wx path in handleWechatResult writes "1"
        // there instead.
        FileUtil.saveDeviceFile("0","wx_info.txt");
        handleLoginResult(json);
    }
    protected void showRequestFailed() {
        showErrorMessage("请求失败请重试");
    }

    /**
     * Sets loginType to 2 and stores the password in pendingPassword before sending, so
     * handleLoginResult can save it once the reply confirms success.
     */
    protected void loginByPassword(String username, String pwd) {
        loginType = 2;
        if (disposables[2] != null && !disposables[2].isDisposed()){
            disposables[2].dispose();
        }
        pendingPassword = pwd;
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("pwd", pwd);
        params.put("dev_id", getDevId());
        ApiHandler.getBaseApi().login(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[2] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                onPasswordLoginSuccess(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "pwdlogin onError");
                showLoginFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    protected void onPasswordLoginSuccess(JsonObject jsonObject) {
        FileUtil.saveDeviceFile("0","wx_info.txt");
        handleLoginResult(jsonObject);
    }
    protected void showLoginFailed() {
        showErrorMessage("登录失败请重试");
    }

    protected void wechatLogin() {
        // The state value is the current time in milliseconds as a string. An empty or null auth
        // code is ignored, with no message to the user.
        String state = String.valueOf(System.currentTimeMillis());
        wxAuth("snsapi_userinfo", state, new SimpleWebViewActivity.AuthCallback() {
            @Override
            public void onAuthResult(String code) {
                if (!TextUtils.isEmpty(code)) {
                    requestWechatLogin(code);
                }
            }
        });
    }
    /**
     * With a null code it sends get_loginfo=1 instead of code; bindPhone uses this after a
     * successful bind to fetch the login for the current session.
     */
    protected void requestWechatLogin(final String code) {
        if (disposables[3] != null && !disposables[3].isDisposed()){
            disposables[3].dispose();
        }
        String dev_id = getDevId();
        HashMap<String, String> params = new HashMap<>();
        if (code == null) {
            params.put("get_loginfo", "1");
        } else {
            params.put("code", code);
        }
        params.put("dev_id", dev_id);
        ApiHandler.getBaseApi().wechat_ajax(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[3] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                handleWechatResult(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "wxlogin onError");
                showWechatLoginFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * Sets loginType to 1 for every reply, including the get_loginfo path after a bind. The reply
     * must contain msg, because it is read without a has check. FIRST goes to onFirstWechatLogin.
     * Otherwise the nested login_info gets the outer retcode copied in, because handleLoginResult
     * reads retcode from the object it is given.
     */
    protected void handleWechatResult(JsonObject json) {
        loginType = 1;
        Logger.d("handleWechatResult: " + json);

        String msg = json.get("msg").getAsString();
        if ("FIRST".equals(msg)) {
            onFirstWechatLogin();
            return;
        }
        if (json.has("login_info")) {
            JsonObject loginJson = json.get("login_info").getAsJsonObject();
            loginJson.addProperty("retcode", json.get("retcode").getAsString());
            FileUtil.saveDeviceFile("1","wx_info.txt");
            handleLoginResult(loginJson);
        } else {
            showErrorMessage("登录失败请重试");
        }
    }

    protected void onFirstWechatLogin() {
    }
    protected void showWechatLoginFailed() {
        showErrorMessage("登录失败请重试");
    }

    /**
     * SUCC with any msg other than ERROR saves a pending password and completes the login; SUCC
     * with ERROR shows the description. SUCC_PWD means registration is pending: DEL_USER first
     * asks for confirmation, where the left button finishes the activity and the right one calls
     * onRegisterPending. Any other retcode shows the description. A null json returns without any
     * action.
     */
    protected void handleLoginResult(JsonObject json) {
        if (json == null) {
            return;
        }
        Logger.d("handleLoginResult: " + json);
        String retcode = json.get("retcode").getAsString();
        if ("SUCC".equals(retcode)) {
            String msg = json.has("msg") ? json.get("msg").getAsString() : null;
            if (!"ERROR".equals(msg)) {
                if (!TextUtils.isEmpty(pendingPassword)) {
                    PreferenceUtil.saveUserPwd(this, pendingPassword);
                }
                onLoginComplete(json);
            } else {
                showErrorMessage(json.get("description").getAsString());
            }
        } else if ("SUCC_PWD".equals(retcode)) {
            // Read before the branch because both the dialog button and the direct path hand this
            // description to onRegisterPending.
            final String description = json.get("description").getAsString();
            String msg = json.has("msg") ? json.get("msg").getAsString() : null;
            if ("DEL_USER".equals(msg)) {
                String code_desc = json.get("code_desc").getAsString();
                String left = "不注册";
                String right = "注册";
                showDialog( "注册确认", code_desc, left, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, right, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRegisterPending(description);
                    }
                });
            } else {
                onRegisterPending(description);
            }
        } else {
            showErrorMessage(json.get("description").getAsString());
        }
    }
    protected void onRegisterPending(String description) {
    }
    /**
     * The login info is saved first, so cookie sync, onUserLogin and the background config sync
     * run with it already stored. The method then broadcasts the login, tracks the event and
     * finishes the activity; the activity always finishes once this method runs.
     */
    protected void onLoginComplete(JsonObject json) {
        AppConfig.saveLoginInfo(this, json);
        NetworkUtil.syncCookie(this, AppConfig.getBaseUrl());
        AppConfig.onUserLogin(this);
        SysConfigTask.syncInBackground(getApplicationContext());
        PreferenceUtil.saveConfig(this, "last_buy_onservice", String.valueOf(System.currentTimeMillis()));
        PreferenceUtil.saveConfig(this, "user_loginstatus", json.toString());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("command", "message");
        hashMap.put("message", "broadcast_login");
        // Builds an event whose payload is the JSON
        // {"command":"message","message":"broadcast_login"}, sent through EventUtil.
        MessageEvent event = new MessageEvent("", new Gson().toJson(hashMap), "broadcast_login");
        EventUtil.postEvent(event);
        // A missing or false has_nickname both count as no nickname.
        boolean hasNickname = json.has("has_nickname") && json.get("has_nickname").getAsBoolean();
        HashMap<String, Object> map = new HashMap<>();
        map.put("status_name","登录成功");
        // Case 3 sets no from_page, and any unlisted value leaves only status_name in the map.
        switch (loginType){
            case 1:
                map.put("login_type","微信登录");
                map.put("from_page","注册登录页面");
                break;
            case 2:
                map.put("login_type","密码登录");
                map.put("from_page","账号密码登录页面");
                break;
            case 3:
                map.put("login_type","验证码登录");
                break;
            case 5:
                map.put("login_type","华为");
                map.put("from_page","注册登录页面");
                break;
        }


        ThinkingAnalyticsHelper.trackEvent("nb_app_status",map);
        ThinkingAnalyticsHelper.login(Utils.getLoginUserId(this));
        // Both branches post the same three events and finish. Without a nickname,
        // PicRefreshUserInfo is posted sticky, so a subscriber that registers later still receives
        // it.
        if (!hasNickname) {
            if (json.has("is_from_set_pwd") && json.get("is_from_set_pwd").getAsBoolean()) {
            }

            EventBus.getDefault().post(new SuccessResult());
            EventBus.getDefault().postSticky(new PicRefreshUserInfo());
            EventBus.getDefault().post(new BookProgress());
            finish();
        } else {
            EventBus.getDefault().post(new SuccessResult());
            EventBus.getDefault().post(new PicRefreshUserInfo());
            EventBus.getDefault().post(new BookProgress());
            finish();
        }
    }
    /**
     * Receives 0 for failure, 1 for the sending limit, 2 for sent and 3 for already sent, as set
     * by handleSendCaptchaResult and the onError path of sendImageCaptcha.
     */
    protected void onSendCaptchaResult(int type){

    }
    /**
     * is_first is "1" only when no user is logged in; it is then sent both in params and as a
     * separate API argument. The reply's login_info, if present, gets the outer retcode copied in
     * before handleBindResult decides what to do.
     */
    protected void bindHuaweiPhone(final String username, final String captcha) {
        if (disposables[8] != null && !disposables[8].isDisposed()){
            disposables[8].dispose();
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("username", username);
        params.put("captcha", captcha);
        String is_first;
        if (Utils.isLogin(getApplicationContext())) {
            is_first = null;
        } else {
            is_first = "1";
        }
        if (!TextUtils.isEmpty(is_first)) {
            params.put("is_first", is_first);
        }
        params.put("dev_id", getDevId());

        ApiHandler.getBaseApi().bindPhone_huawei(params, is_first).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[8] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                JsonObject loginJson = null;
                if (json.has("login_info")) {
                    loginJson = json.get("login_info").getAsJsonObject();
                    if (json.has("retcode")) {
                        loginJson.addProperty("retcode", json.get("retcode").getAsString());
                    }
                }
                final JsonObject finalLoginJson = loginJson;
                handleBindResult(json, new BindCallback() {
                    @Override
                    public void bindSuccess() {
                        onBindLoginInfo(finalLoginJson);
                    }
                });
            }

            private void onBindLoginInfo(JsonObject jsonObject) {
                handleLoginResult(jsonObject);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "bindPhone onError");
                showBindFailed();
            }

            @Override
            public void onComplete() {

            }
        });

    }
    /**
     * Called by handleBindResult only when the reply is SUCC, msg matches none of the known cases
     * or ERROR, and there is no login_info.
     */
    private interface BindCallback {
        void bindSuccess();
    }
    protected void showBindFailed() {
        showErrorMessage("请求失败请重试");
    }
    /**
     * Same parameters as bindHuaweiPhone. When a bind succeeds without login info in the reply, it
     * calls requestWechatLogin(null) to fetch the login for the session.
     */
    protected void bindPhone(String username, String captcha) {
        if (disposables[4] != null && !disposables[4].isDisposed()){
            disposables[4].dispose();
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("username", username);
        params.put("captcha", captcha);
        String is_first;
        if (Utils.isLogin(getApplicationContext())) {
            is_first = null;
        } else {
            is_first = "1";
        }
        if (!TextUtils.isEmpty(is_first)) {
            params.put("is_first", is_first);
        }
        params.put("dev_id", getDevId());

        ApiHandler.getBaseApi().bindPhone(params, is_first).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[4] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                handleBindResult(json, new BindCallback() {
                    @Override
                    public void bindSuccess() {
                        onBindSuccess();
                    }
                });
            }

            private void onBindSuccess() {
                requestWechatLogin(null);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "bindPhone onError");
                showBindFailed();
            }

            @Override
            public void onComplete() {

            }
        });

    }
    /**
     * Requires retcode, and msg when retcode is SUCC. Known msg values show fixed messages. A
     * login_info object is completed through handleLoginResult, before the callback is considered.
     * ERROR shows the description or a default text, and anything else calls the callback.
     */
    protected void handleBindResult(JsonObject json, BindCallback callback) {
        Logger.d("handleBindResult: " + json);
        String retcode = json.get("retcode").getAsString();
        if ("SUCC".equals(retcode)) {
            String msg = json.get("msg").getAsString();
            if ("LOGIN".equals(msg)) {
                showErrorMessage("请重新登录");
            } else if ("FORBIDED".equals(msg)) {
                showErrorMessage("当前手机号登录不能再绑定手机号");
            } else if ("BREAK".equals(msg)) {
                // Clears the cached user key so the next sendImageCaptcha fetches a new one.
                cachedCapUk = null;
                showErrorMessage("验证码错误或已过期，请重试");
            } else if ("FAILURE".equals(msg)) {
                showErrorMessage("验证码错误或已过期，请重试");
            } else if ("ALREADY_BINDING".equals(msg)) {
                showErrorMessage("该手机号已经绑定过了");
            } else if (json.has("login_info")) {
                JsonObject loginJson = json.get("login_info").getAsJsonObject();
                // The outer retcode is copied in because handleLoginResult reads retcode from the
                // nested object.
                loginJson.addProperty("retcode", retcode);
                handleLoginResult(loginJson);
            } else {
                if ("ERROR".equals(msg)) {
                    String description = json.has("description") ? json.get("description").getAsString() : "绑定失败";
                    showErrorMessage(description);
                } else if (callback != null) {
                    callback.bindSuccess();
                }
            }
        } else {
            String description = json.has("description") ? json.get("description").getAsString() : "绑定失败";
            showErrorMessage(description);
        }
    }
    /**
     * Sends the captcha with the device id; the reply is handled in handleCheckUserResult.
     */
    protected void checkUser(String captcha) {
        if (disposables[5] != null && !disposables[5].isDisposed()){
            disposables[5].dispose();
        }
        HashMap<String, String> params = new HashMap<>();

        params.put("captcha", captcha);
        params.put("dev_id", getDevId());

        ApiHandler.getBaseApi().checkuser(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[5] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                handleCheckUserResult(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "checkuser onError");
                showCheckUserFailed();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * On SUCC with msg SUCCESS it opens the /jalrorix/openLogin route with state 4 and finishes
     * this screen; other msg values show an error and leave the screen open.
     */
    protected void handleCheckUserResult(JsonObject json) {
        Logger.d("handleCheckUserResult: " + json);
        String retcode = json.get("retcode").getAsString();
        if ("SUCC".equals(retcode)) {
            String msg = json.get("msg").getAsString();
            if ("SUCCESS".equals(msg)) {
                Postcard postcard = ARouter.getInstance()
                        .build("/jalrorix/openLogin")
                        .withInt("state", 4);
                postcard.navigation();
                finish();
            } else if ("CAPTCHA_ERROR".equals(msg)) {
                showErrorMessage("验证码错误或已过期，请重试");
            } else if ("NO_REGISTER".equals(msg)) {
                showErrorMessage("未注册");
            } else {
                showErrorMessage("出错了请重试");
            }
        } else {
            showErrorMessage("系统错误");
        }
    }
    protected void showCheckUserFailed() {
        showErrorMessage("请求失败请重试");
    }

    /**
     * With from_set_use, the request has two steps: checkuser_ajax with a 6-character check_code,
     * then a signed chmobile using the returned uk. Without it, chmobile is sent with only
     * username and captcha. Any failure, including a missing uk, ends in showChangeMobileFailed.
     */
    protected void changeMobile(String username, String captcha, boolean from_set_use) {
        if (disposables[6] != null && !disposables[6].isDisposed()){
            disposables[6].dispose();
        }
        Observable<JsonObject> obs;
        if (from_set_use) {
            String code = String.valueOf(System.currentTimeMillis());
            // check_code is the last six digits of the current milliseconds; for example, a value
            // ending in 0123456 gives "123456".
            final String check_code = code.substring(code.length() - 6);
            HashMap<String, String> checkParams = new HashMap<>();
            String dev_id = getDevId();
            checkParams.put("check_code", check_code);
            checkParams.put("dev_id", dev_id);
            obs = ApiHandler.getBaseApi().checkuser_ajax(checkParams).flatMap(new Function<JsonObject, ObservableSource<JsonObject>>() {
                @Override
                public ObservableSource<JsonObject> apply(JsonObject checkUserJson) throws Exception {
                    String uk = null;
                    if (checkUserJson.has("uk")) {
                        uk = checkUserJson.get("uk").getAsString();
                    }
                    // A missing or empty uk throws, which ends the chain in onError.
                    if (TextUtils.isEmpty(uk)) {
                        throw new IllegalStateException("checkuser_ajax fail: " + checkUserJson);
                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("captcha", captcha);
                    params.put("user_key", uk);
                    params.put("check_code", check_code);

                    //排序后拼接，计算签名
                    String user_phone = getUserPhone(false, "");
                    List<String> signParts = new ArrayList<>();
                    signParts.add(user_phone);
                    signParts.add(uk);
                    signParts.add(check_code);
                    signParts.add("YOUR_CHMOBILE_SIGN_KEY");
                    // Sorting puts the four parts in String.compareTo order before joining, so the
                    // signature does not depend on the order they were added; for example, "b7",
                    // "42" and "a1" join as "42a1b7". The joined string is hashed with
                    // MD5Util.SHA1.
                    Collections.sort(signParts);
                    StringBuilder paramString = new StringBuilder();
                    for (String str : signParts) {
                        paramString.append(str);
                    }
                    String sign = MD5Util.SHA1(paramString.toString());
                    params.put("sign", sign);

                    // dev_id goes as a separate argument here, not inside params.
                    return ApiHandler.getBaseApi().chmobile(params, dev_id);
                }
            });
        } else {
            HashMap<String, String> params = new HashMap<>();

            params.put("username", username);
            params.put("captcha", captcha);
            obs = ApiHandler.getBaseApi().chmobile(params, getDevId());
        }

        obs.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[6] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                handleChangeMobileResult(json);
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "chmobile onError");
                showChangeMobileFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }
    /**
     * msg may be missing. Success needs both retcode SUCC and msg SUCCESS; the login_info then
     * gets the retcode and goes through handleLoginResult, which finishes the activity on a
     * completed login.
     */
    protected void handleChangeMobileResult(JsonObject json) {
        Logger.d("handleChmobileResult: " + json);

        String retcode = json.get("retcode").getAsString();
        String msg = null;
        if (json.has("msg")) {
            msg = json.get("msg").getAsString();
        }

        // login_info is read without a has check, so a success reply must include it.
        if ("SUCC".equals(retcode) && "SUCCESS".equals(msg)) {
            toast("修改成功");
            JsonObject jsonObject = json.get("login_info").getAsJsonObject();
            jsonObject.addProperty("retcode", retcode);
            handleLoginResult(jsonObject);
        } else {
            if ("NO_LOGIN".equals(msg)) {
                showErrorMessage("未登录");
            } else if ("MOBILE_ISNULL".equals(msg)) {
                showErrorMessage("手机号错误");
            } else if ("FORBIDDEN".equals(msg)) {
                showErrorMessage("发生错误，更换手机号被禁止");
            } else if ("ALREADY_REGISTER".equals(msg)) {
                showErrorMessage("目标手机号已经被注册");
            } else if ("CAPTCHA_ERROR".equals(msg)) {
                showErrorMessage("验证码错误");
            } else {
                showErrorMessage("系统错误");
            }
        }
    }

    protected void showChangeMobileFailed() {
        showErrorMessage("请求失败请重试");
    }
    public void onRightTextClicked() {
    }

    /**
     * Sends an implicit intent only when some installed app can handle the action. The app name
     * and a content URI for the cache file named icon go with it, and the URI permission is
     * granted through FileProvider7. Request code 50 must match the check in onActivityResult.
     */
    protected void openThirdPartyLogin() {
        Intent intent = new Intent();
        intent.setAction("com.valletix.login.enter");
        if (intent.resolveActivity(getPackageManager()) != null) { //判断是否有可处理该登录请求的app
            intent.putExtra("app_name", Utils.getAppName(this));
            Uri uri = FileProvider7.getUriForFile(this, new File(getExternalCacheDir(), "icon"));
            FileProvider7.grantPermissions(this, intent, uri, false); //添加并授予 URI 临时访问权限
            intent.putExtra("icon_uri", uri.toString());
            startActivityForResult(intent, 50);
        } else {
            toast("请安装新版本纳米盒app");
        }
    }
    /**
     * Only request code 50 is handled here. A RESULT_OK reply passes its sessionId extra to
     * jalrorixLogin, and any other result shows a failure toast. super is called for every request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (resultCode == RESULT_OK) {
                String sessionId = data.getStringExtra("sessionId");
                jalrorixLogin(sessionId);
            } else {
                toast("授权失败");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sorts sessionId and the package name, joins them in that order and appends a fixed salt
     * before AppConfig.sign; for example, sessionId "abc" sorts before "com.calroza.booksapp". The
     * reply's data object goes straight to onLoginComplete, skipping handleLoginResult, so no
     * pending password is saved and loginType keeps its previous value.
     */
    protected void jalrorixLogin(String sessionId) {
        List<String> signParts = new ArrayList<>();
        signParts.add(sessionId);
        signParts.add("com.calroza.booksapp");
        Collections.sort(signParts);
        String paramString = signParts.get(0) + signParts.get(1) + "YOUR_SDK_SIGN_SALT";
        JsonObject params = new JsonObject();
        params.addProperty("sessionid", sessionId);
        params.addProperty("packname", "com.calroza.booksapp");
        String sign = AppConfig.sign(paramString);
        params.addProperty("sign", sign);
        ApiHandler.getBaseApi().jalrorixLogin(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JsonObject>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables[7] = d;
            }

            @Override
            public void onNext(JsonObject json) {
                // The reply must contain retcode, and on SUCC a data object; any other retcode
                // only shows a toast.
                if ("SUCC".equals(json.get("retcode").getAsString())) {
                    onLoginComplete(json.get("data").getAsJsonObject());
                } else {
                    toast("登录失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e(e, "checkuser onError");
                showCheckUserFailed();
            }

            @Override
            public void onComplete() {

            }
        });
    }


}
