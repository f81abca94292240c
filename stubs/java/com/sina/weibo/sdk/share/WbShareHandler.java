// Stand-in for the Weibo SDK (not served): hands a message to the Weibo app's composer (its stand-in is
// com.sina.weibo.composerinde.ComposerDispatchActivity).
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        activity.startActivity(new Intent().setClassName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity")
                .putExtra("text", message.textObject.text));
    }
}
