// Stand-in for the QQ open SDK (not served): hands the QQ app's answer to a QQ or Qzone share
// (request codes 10103, 10104) to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;

public class Tencent {
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onComplete(data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "分享失败", null));
        }
        return true;
    }
}
