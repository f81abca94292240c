// Stand-in for the other app (com.valletix.jalrorix) whose account signs in here: its screen for the action
// com.valletix.login.enter, which BaseLoginActivity.openThirdPartyLogin starts for a result. Its field holds the
// session of the account signed in on it (valletix-xiaoming, which the stand-in server's users.json knows for
// 13800000001, unless another is typed); 授权 answers RESULT_OK with that sessionId, 取消 answers cancelled.
package com.valletix.jalrorix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LoginEnterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView asker = new TextView(this);
        asker.setText(getIntent().getStringExtra("app_name") + " 申请使用你的账号登录");
        layout.addView(asker);
        EditText session = new EditText(this);
        session.setId(android.R.id.edit);
        session.setText("valletix-xiaoming");
        layout.addView(session);
        Button allow = new Button(this);
        allow.setText("授权");
        allow.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("sessionId", session.getText().toString()));
            finish();
        });
        layout.addView(allow);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        layout.addView(cancel);
        setContentView(layout);
    }
}
