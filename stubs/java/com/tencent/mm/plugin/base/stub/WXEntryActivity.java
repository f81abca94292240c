// Stand-in for the WeChat app (com.tencent.mm): the screen that the open SDK's sendReq opens. It shows the
// message to share and, on 发送 or 取消, answers the asking app's .wxapi.WXEntryActivity through the SDK's
// channel, as WeChat does (errCode 0 or -2).
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXEntryActivity extends Activity {
    private SendMessageToWX.Req req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        req = new SendMessageToWX.Req(getIntent().getExtras());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String text : new String[]{req.scene == SendMessageToWX.Req.WXSceneTimeline ? "分享到朋友圈" : "发送给朋友",
                req.message.title, req.message.description}) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(v -> answer(BaseResp.ErrCode.ERR_OK));
        layout.addView(send);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> answer(BaseResp.ErrCode.ERR_USER_CANCEL));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = req.transaction;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = getIntent().getStringExtra("_mmessage_appPackage");
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(this, args);
        finish();
    }
}
