package com.calroza.booksapp.login;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.base.BaseActivity;

/**
 * The one-key login entry. The carrier's one-key sign-in is not part of this build, so it goes
 * on to the SMS login with the same redirect.
 */
public class PhoneLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().build("/jalrorix/openLogin")
                .withString("redirect", getIntent().getStringExtra("redirect"))
                .navigation();
        finish();
    }
}
