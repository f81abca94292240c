// Stand-in for the QQ app (com.tencent.mobileqq): its share screen shows what the app shares and answers the
// QQ SDK's request with 发送 (RESULT_OK) or 取消 (RESULT_CANCELED).
package com.tencent.mobileqq.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class JumpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{getIntent().getBooleanExtra("qzone", false) ? "分享到QQ空间" : "发送给QQ好友",
                getIntent().getStringExtra("title"), getIntent().getStringExtra("summary")}) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> answer(RESULT_OK));
        layout.addView(send);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> answer(RESULT_CANCELED));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(int resultCode) {
        setResult(resultCode, new Intent().putExtra("ret", resultCode == RESULT_OK ? 0 : -1));
        finish();
    }
}
