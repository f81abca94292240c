package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;

import java.io.File;

/**
 * Adds the app's shared functions to a screen: the share sheet, whose answer comes back to a ShareCallback.
 */
public abstract class AbsFunctionActivity extends AbsFoundationActivity {
    private static final int REQUEST_SHARE = 0x5a;
    private ShareCallback shareCallback;

    public interface ShareCallback {
        void onResult(boolean result, String msg);
    }

    /**
     * Opens the share sheet for an image file (when given) or a web page.
     */
    public void showShare(File imageFile, String imageUrl, String webpageUrl, String title, String titleFriend,
                          String content, ShareCallback callback) {
        shareCallback = callback;
        Bundle extras = new Bundle();
        extras.putBoolean("shareImage", imageFile != null);
        if (imageFile != null) {
            extras.putString("shareImageFile", imageFile.getAbsolutePath());
        }
        extras.putString("share_imgUrl", imageUrl);
        extras.putString("share_webpageUrl", webpageUrl);
        extras.putString("share_title", title);
        extras.putString("share_titleFriend", titleFriend);
        extras.putString("share_content", content);
        ARouter.getInstance().build("/jalrorix/showShare").with(extras).navigation(this, REQUEST_SHARE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE && shareCallback != null) {
            boolean success = resultCode == RESULT_OK && data != null && data.getBooleanExtra("success", false);
            shareCallback.onResult(success, data == null ? null : data.getStringExtra("type"));
            shareCallback = null;
        }
    }
}
