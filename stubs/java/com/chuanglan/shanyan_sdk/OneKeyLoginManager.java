// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, not served): the carrier's
// sign-in with the SIM's phone number, which a device here does not have, so it always reports that.
package com.chuanglan.shanyan_sdk;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;

public class OneKeyLoginManager {
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** Asks the carrier for the phone number; 1022 would mean that its sign-in page can open. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(1023, "{\"innerDesc\":\"no carrier one-key sign-in on this device\"}");
    }
}
