package com.calroza.booksapp.login;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.base.BaseActivity;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.jalrorix.util.Logger;

/**
 * The one-key login entry. It asks the carrier's one-key sign-in for the phone; when that cannot
 * sign in, and at once with force_register_login, it goes on
 * to the SMS login with the same redirect.
 */
public class PhoneLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("force_register_login", false)) {
            openSmsLogin();
            return;
        }
        OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
            @Override
            public void getPhoneInfoStatus(int code, String result) {
                Logger.d("one-key login: " + code + " " + result);
                openSmsLogin();
            }
        });
    }

    private void openSmsLogin() {
        ARouter.getInstance().build("/jalrorix/openLogin")
                .withString("redirect", getIntent().getStringExtra("redirect"))
                .navigation();
        finish();
    }
}
