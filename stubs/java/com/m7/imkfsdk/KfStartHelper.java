// Stand-in for the 7moor customer service SDK's start helper (not served): there is no 7moor service here;
// starting the service counts as the chat screen having opened.
package com.m7.imkfsdk;

import android.app.Activity;
import android.os.Bundle;

import com.jalrorix.commonlib.model.AppType;

public class KfStartHelper {
    private static final KfStartHelper instance = new KfStartHelper();
    private boolean connected;

    public static KfStartHelper getInstance() {
        return instance;
    }

    /** What the chat screen is opened with, and the call when it has opened. */
    public abstract static class Callbacks {
        public Bundle bundle;

        public abstract void onJumpChatActivity();
    }

    public void init(Activity activity, String accessId, String userName, String userId) {
    }

    public void setAppType(AppType appType) {
    }

    /** Whether the service is connected already. */
    public boolean getIsKFSDK() {
        return connected;
    }

    public void getIsGoSchedule(Callbacks callbacks) {
        callbacks.onJumpChatActivity();
    }

    public void startKFService(Callbacks callbacks) {
        connected = true;
        callbacks.onJumpChatActivity();
    }

    public void quitSdk() {
        connected = false;
    }
}
