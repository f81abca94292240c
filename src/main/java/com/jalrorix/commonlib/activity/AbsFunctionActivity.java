package com.jalrorix.commonlib.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.event.ImageSelectResultEvent;
import com.jalrorix.commonlib.fragment.CommonListener;
import com.jalrorix.commonlib.fragment.SimpleCommonListener;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.WebViewUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;

/**
 * Adds the app's shared functions to a screen: the share sheet, whose answer comes back to a ShareCallback,
 * the web pages' commands, the scanner, video, customer service and login.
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
        showShare(imageFile, imageUrl, webpageUrl, title, titleFriend, content, null, callback);
    }

    // shareType names a target to share to at once ("sharefriend", "sharetimeline", ...), or null for the sheet
    private void showShare(File imageFile, String imageUrl, String webpageUrl, String title, String titleFriend,
                           String content, String shareType, ShareCallback callback) {
        shareCallback = callback;
        Bundle extras = new Bundle();
        extras.putString("share_type", shareType);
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
        } else if (requestCode == REQUEST_SCAN && scannerCallback != null) {
            if (resultCode == RESULT_OK && data != null) {
                scannerCallback.onScannerResult(data.getStringExtra("SCAN_RESULT"), data.getStringExtra("SCAN_RESULT_FORMAT"));
            }
            scannerCallback = null;
        } else if (requestCode == REQUEST_VIDEO && videoPlayCallback != null) {
            videoPlayCallback.onPlayResult(null, null, resultCode == RESULT_OK, null);
            videoPlayCallback = null;
        }
    }

    public interface ScannerCallback {
        void onScannerResult(String text, String cmd);
    }

    public interface VideoPlayCallback {
        void onPlayResult(String objId, String error, boolean completed, String result);
    }

    private static final int REQUEST_SCAN = 0x5b;
    private static final int REQUEST_VIDEO = 0x5c;
    private CommonListener commonListener;
    private ScannerCallback scannerCallback;
    private VideoPlayCallback videoPlayCallback;

    /**
     * What the screen does for the commands of its web pages; nothing unless a screen says more.
     */
    protected CommonListener initCommonListener() {
        return new SimpleCommonListener();
    }

    public CommonListener getCommonListener() {
        if (commonListener == null) {
            commonListener = initCommonListener();
        }
        return commonListener;
    }

    /**
     * Shares what a page gives (its wxshare fields) to the platform, or through the sheet when the
     * platform is not one of its targets.
     */
    public void showShare(String platform, JsonObject share, ShareCallback callback) {
        showShare(null, text(share, "url_image"), text(share, "url_link"), text(share, "share_title"),
                text(share, "share_friend"), text(share, "share_content"), platform, callback);
    }

    private static String text(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    public void showShareImage(File imageFile) {
        showShare(imageFile, null, null, null, null, null, null);
    }

    public void openView(String url) {
        WebViewUtil.openView(url);
    }

    /** The customer service chat, with the order and options: a screen that offers it opens it. */
    public void connectKefu(String scene, String phonenum, String myorderUrl, OrderMessageEntity kefuOrder, String robotMessage,
                            String errorMessage, boolean directTransferKefu, boolean sendLog) {
    }

    /** The images that the picker or the camera chose (a screen that asked for them takes them). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageSelectResult(ImageSelectResultEvent event) {
    }

    public void login() {
        WebViewUtil.openLoginView();
    }

    /** The id of the back camera, or -1 when there is none. */
    public int getCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans a code with the barcode scanner app; its text (and format) come back to the callback.
     */
    public void onStartScanner(ScannerCallback callback) {
        scannerCallback = callback;
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
    }

    /**
     * Plays a video in the player screen; the callback hears whether it was watched to the end.
     */
    public void onVideoPlay(String mp4, String title, boolean autoPlay, int seek, int duration, int size, int heartsGot,
                            String notifyUrl, String interruptJson, VideoPlayCallback callback) {
        videoPlayCallback = callback;
        startActivityForResult(new Intent(this, VideoPlayActivity.class).putExtra("uri", mp4).putExtra("title", title)
                .putExtra("autoPlay", autoPlay).putExtra("seekTime", seek).putExtra("duration", duration).putExtra("size", size)
                .putExtra("heartNum", heartsGot).putExtra("notifyUrl", notifyUrl), REQUEST_VIDEO);
    }
}
