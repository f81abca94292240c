// Stand-in for the 7moor customer service SDK's start helper (not served): there is no 7moor service here;
// starting the service opens the stand-in chat screen (com.m7.imkfsdk.chat.ChatActivity) with the bundle,
// and the caller hears onJumpChatActivity once that screen has opened.
package com.m7.imkfsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalrorix.commonlib.model.AppType;
import com.m7.imkfsdk.chat.ChatActivity;

public class KfStartHelper {
    private static final KfStartHelper instance = new KfStartHelper();
    private boolean connected;
    private Activity activity;
    private String userName;
    private AppType appType;
    private Callbacks pending;

    public static KfStartHelper getInstance() {
        return instance;
    }

    /** What the chat screen is opened with, and the call when it has opened. */
    public abstract static class Callbacks {
        public Bundle bundle;

        public abstract void onJumpChatActivity();
    }

    public void init(Activity activity, String accessId, String userName, String userId) {
        this.activity = activity;
        this.userName = userName;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public AppType getAppType() {
        return appType;
    }

    /** Whether the service is connected already. */
    public boolean getIsKFSDK() {
        return connected;
    }

    public void getIsGoSchedule(Callbacks callbacks) {
        pending = callbacks;
        activity.startActivity(new Intent(activity, ChatActivity.class).putExtras(callbacks.bundle).putExtra("user_name", userName));
    }

    public void startKFService(Callbacks callbacks) {
        connected = true;
        getIsGoSchedule(callbacks);
    }

    /** Called by the chat screen when it has opened. */
    public void onChatOpened() {
        if (pending != null) {
            pending.onJumpChatActivity();
            pending = null;
        }
    }

    public void quitSdk() {
        connected = false;
    }
}
