// Stand-in for the Weibo app (com.sina.weibo): its composer shows the text that the app shares; 发送 or 取消
// answers through the app's jalrorix.action.wb_msg_result broadcast, where the app hears Weibo's answer.
package com.sina.weibo.composerinde;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComposerDispatchActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra("text"));
        layout.addView(text);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> answer(true));
        layout.addView(send);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> answer(false));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(boolean sent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("jalrorix.action.wb_msg_result").putExtra("result", sent));
        finish();
    }
}
