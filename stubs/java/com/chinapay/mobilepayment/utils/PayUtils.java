// Stand-in for the ChinaPay SDK's availability check (not served; its real name is not known here):
// a ChinaPay payment is possible when the UnionPay app is installed.
package com.chinapay.mobilepayment.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PayUtils {

    public static boolean isPayAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.unionpay", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
