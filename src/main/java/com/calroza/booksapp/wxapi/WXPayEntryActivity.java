/*
 * onCreate hands the launching intent to the WeChat open SDK, which parses it and reports through
 * onResp. The activity then finishes at once, so only payment responses reach the app, as a local
 * broadcast.
 */
package com.calroza.booksapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The screen that WeChat Pay answers: the payment's outcome goes to the paying screen as the
 * "jalrorix.action.wx_pay_result" broadcast ("errCode", "errStr").
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID").handleIntent(getIntent(), this);
        // With the activity finished at once, the result travels only by broadcast, so the paying
        // screen must register its receiver before payment begins.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other types are dropped. A receiver reads errCode, where ERR_OK (0) means
        // success, and errStr.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("jalrorix.action.wx_pay_result");
            intent.putExtra("errCode", resp.errCode);
            intent.putExtra("errStr", resp.errStr);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
