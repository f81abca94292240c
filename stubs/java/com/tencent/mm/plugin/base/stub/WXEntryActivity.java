// Stand-in for the WeChat app (com.tencent.mm): the screen that the open SDK's sendReq opens. It shows the
// message to share (发送 / 取消) or asks a sign-in's WeChat account (同意 / 取消), and answers the asking
// app's .wxapi.WXEntryActivity through the SDK's channel, as WeChat does (errCode 0 or -2; the account
// stands for the sign-in's code).
package com.tencent.mm.plugin.base.stub;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXEntryActivity extends Activity {
    private SendMessageToWX.Req req;
    private SendAuth.Req auth;
    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_SENDAUTH) {
            auth = new SendAuth.Req(getIntent().getExtras());
            TextView title = new TextView(this);
            title.setText("微信登录");
            layout.addView(title);
            account = new EditText(this);
            account.setId(android.R.id.edit);
            account.setHint("微信账号");
            layout.addView(account);
        } else {
            req = new SendMessageToWX.Req(getIntent().getExtras());
            for (String text : new String[]{req.scene == SendMessageToWX.Req.WXSceneTimeline ? "分享到朋友圈" : "发送给朋友",
                    req.message.title, req.message.description}) {
                TextView view = new TextView(this);
                view.setText(text);
                layout.addView(view);
            }
        }
        Button send = new Button(this);
        send.setText(auth != null ? "同意" : "发送");
        send.setOnClickListener(v -> answer(BaseResp.ErrCode.ERR_OK));
        layout.addView(send);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> answer(BaseResp.ErrCode.ERR_USER_CANCEL));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void answer(int errCode) {
        BaseResp resp = new SendMessageToWX.Resp();
        if (auth != null) {
            SendAuth.Resp answer = new SendAuth.Resp();
            answer.code = errCode == BaseResp.ErrCode.ERR_OK ? account.getText().toString() : null;
            answer.state = auth.state;
            resp = answer;
        }
        resp.errCode = errCode;
        resp.transaction = auth != null ? auth.transaction : req.transaction;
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
