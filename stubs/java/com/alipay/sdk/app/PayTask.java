// Stand-in for the Alipay SDK's PayTask (not served): no Alipay app here, so every payment comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Alipay's answer for the order: here always "user cancelled" (6001). */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
