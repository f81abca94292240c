// Stand-in for the WeChat app (com.tencent.mm): the screen that the open SDK's sendReq opens. It shows the
// message to share, the sign-in to allow, the payment or a mini program and, on its buttons, answers the asking app's
// .wxapi.WXEntryActivity (a payment: .wxapi.WXPayEntryActivity) through the SDK's channel, as WeChat does.
// A sign-in answers with the WeChat account in its field (wx-xiaoming unless another is typed), which stands for
// the code; a payment is never made here (it can only be cancelled).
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
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXEntryActivity extends Activity {
    private LinearLayout layout;
    private EditText account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Bundle extras = getIntent().getExtras();
        int type = extras.getInt("_wxapi_command_type");
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Req req = new SendAuth.Req(extras);
            texts("微信登录", "申请获得你的昵称和头像（" + req.scope + "）");
            account = new EditText(this);
            account.setId(android.R.id.edit);
            account.setText("wx-xiaoming");
            layout.addView(account);
            SendAuth.Resp allowed = new SendAuth.Resp();
            allowed.state = req.state;
            SendAuth.Resp denied = new SendAuth.Resp();
            denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
            denied.state = req.state;
            button("允许", allowed, req.transaction, null);
            button("拒绝", denied, req.transaction, null);
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            PayReq req = new PayReq();
            req.fromBundle(extras);
            texts("微信支付", "订单 " + req.prepayId);
            PayResp cancelled = new PayResp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            cancelled.prepayId = req.prepayId;
            cancelled.extData = req.extData;
            button("取消", cancelled, req.transaction, ".wxapi.WXPayEntryActivity");
        } else if (type == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // opened by the stand-in provider (MMPluginProvider); version 0 is the release, 1 the test one
            texts("小程序 " + extras.getString("userName"), extras.getString("path"),
                    new String[]{"正式版", "开发版", "体验版"}[Integer.parseInt(extras.getString("type"))]);
            Button back = new Button(this);
            back.setText("返回");
            back.setOnClickListener(v -> finish());
            layout.addView(back);
        } else {
            SendMessageToWX.Req req = new SendMessageToWX.Req(extras);
            texts(req.scene == SendMessageToWX.Req.WXSceneTimeline ? "分享到朋友圈" : "发送给朋友",
                    req.message.title, req.message.description);
            SendMessageToWX.Resp sent = new SendMessageToWX.Resp();
            SendMessageToWX.Resp cancelled = new SendMessageToWX.Resp();
            cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            button("发送", sent, req.transaction, null);
            button("取消", cancelled, req.transaction, null);
        }
        setContentView(layout);
    }

    private void texts(String... texts) {
        for (String text : texts) {
            TextView view = new TextView(this);
            view.setText(text);
            layout.addView(view);
        }
    }

    // entry: the asking app's screen that hears the answer, when not .wxapi.WXEntryActivity
    private void button(String text, BaseResp resp, String transaction, String entry) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(v -> answer(resp, transaction, entry));
        layout.addView(button);
    }

    private void answer(BaseResp resp, String transaction, String entry) {
        resp.transaction = transaction;
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ((SendAuth.Resp) resp).code = account.getText().toString();
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = getIntent().getStringExtra("_mmessage_appPackage");
        if (entry != null) {
            args.targetClassName = args.targetPkgName + entry;
        }
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(this, args);
        finish();
    }
}
