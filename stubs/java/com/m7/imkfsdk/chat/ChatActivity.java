// Stand-in for the 7moor customer service kit's chat screen (not served): it shows the agent's round picture,
// the user's name, the robot message and the order card that the bundle brings, and the device text when
// the bundle asks to send the log; it tells the start helper that it has opened.
package com.m7.imkfsdk.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.m7.imkfsdk.KfStartHelper;
import com.m7.imkfsdk.utils.BusinessUtil;
import com.m7.imkfsdk.view.CircularImage;
import com.moor.imkf.model.entity.CardInfo;

public class ChatActivity extends Activity {
    private LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        CircularImage agent = new CircularImage(this);
        agent.setImageDrawable(new ColorDrawable(0xFF3F8EFC));
        layout.addView(agent, new LinearLayout.LayoutParams(96, 96));
        text(getIntent().getStringExtra("user_name"));
        text(getIntent().getStringExtra("kefu_robotmessage"));
        CardInfo card = BusinessUtil.convertOrder2Card((OrderMessageEntity) getIntent().getSerializableExtra("kefu_order"));
        if (card != null) {
            text(card.title);
            text(card.name);
            text(card.concent);
        }
        setContentView(layout);
        if (getIntent().getBooleanExtra("kefu_showlog", false)) {
            final Context context = getApplicationContext();
            final String ip = Formatter.formatIpAddress(((WifiManager) context.getSystemService(WIFI_SERVICE)).getConnectionInfo().getIpAddress());
            new Thread(() -> {
                String info = BusinessUtil.getDeviceInfo(context, ip);
                runOnUiThread(() -> text(info));
            }).start();
        }
        KfStartHelper.getInstance().onChatOpened();
    }

    private void text(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        layout.addView(view);
    }
}
