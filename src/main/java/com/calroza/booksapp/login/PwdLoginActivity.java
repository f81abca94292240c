package com.calroza.booksapp.login;

import android.os.Bundle;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.calroza.booksapp.R;

/**
 * Login with the phone (given as "phone") and a password, or on to a new password.
 */
public class PwdLoginActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pwd);
        final EditText phone = findViewById(R.id.et_phone);
        final EditText pwd = findViewById(R.id.et_pwd);
        phone.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.bt_login).setOnClickListener(v -> loginByPassword(formatPhone(phone.getText(), false), pwd.getText().toString()));
        // on to a new password through an SMS code to the phone, in place of this screen
        findViewById(R.id.tv_forget).setOnClickListener(v -> {
            ARouter.getInstance().build("/jalrorix/openLogin").withInt("state", 1).withBoolean("isForget", true)
                    .withString("phone", phone.getText().toString()).navigation();
            finish();
        });
    }
}
