package com.jalrorix.commonlib.fragment;

import android.support.v4.app.Fragment;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * A page that takes commands from its content and answers it: each answer is one JSON message,
 * most of them {"command": name, ...}.
 */
public abstract class AbsFragment extends Fragment {

    public interface CloseViewListener {
        void closeSelf();
    }

    protected CloseViewListener closeViewListener;

    public void setCloseViewListener(CloseViewListener listener) {
        closeViewListener = listener;
    }

    /**
     * Runs a message as if the page had sent it.
     */
    public abstract void handleJsonMessage(String json);

    /**
     * Sends a JSON text (or null) to the page.
     */
    public abstract void doSendMessage(String json);

    public void doSendMessage(Map<String, Object> message) {
        doSendMessage(new Gson().toJson(message));
    }

    // name/value pairs after the command's name
    private void reply(String command, Object... pairs) {
        Map<String, Object> message = new HashMap<>();
        message.put("command", command);
        for (int i = 0; i < pairs.length; i += 2) {
            message.put((String) pairs[i], pairs[i + 1]);
        }
        doSendMessage(message);
    }

    public void verifyResult(String json) {
        doSendMessage(json);
    }

    public void authResult(String code) {
        reply("wxauth_result", "code", code);
    }

    public void payResult(String type, String status, String message, String returnUrl) {
        reply(type, "resultcode", status, "message", message, "return_url", returnUrl);
    }

    /**
     * Asks the page for what to share on the platform.
     */
    public void requestShare(String platform) {
        reply("request_share", "platform", platform);
    }

    public void shareResult(boolean success, String message) {
        reply("share_result", "success", success, "message", message);
    }

    /**
     * The payment apps that are there; command names the answer, "check_all_pay" when null.
     */
    public void onAllSupportPay(String command, boolean wxpay, boolean alipay, boolean unionpay, boolean hwpay, boolean tablet) {
        reply(command != null ? command : "check_all_pay", "wxpay", wxpay, "alipay", alipay, "unionpay", unionpay,
                "hwpay", hwpay, "tablet", tablet);
    }

    public void onScanResult(String text, String cmd) {
        reply("scan_result", "text", text, "cmd", cmd);
    }

    public void onLocationUpdate(String latitude, String longitude, String province, String city, String street) {
        reply("location", "latitude", latitude, "longitude", longitude, "province", province, "city", city, "street", street);
    }

    public void onFileUploadByHttp(String localPath, String url, String fid, String key, String sha1, String ossHost,
                                   String ossBucket, String ossObjectKey, String ossPolicy) {
        reply("upload_result", "local_path", localPath, "url", url, "fid", fid, "key", key, "sha1", sha1,
                "oss_host", ossHost, "oss_bucket", ossBucket, "oss_object_key", ossObjectKey, "oss_policy", ossPolicy);
    }

    public void onImageChoosed(String objId, String localPath, String url, String key, String ossHost, String ossBucket,
                               String ossObjectKey, String ossPolicy) {
        reply("choose_image_result", "obj_id", objId, "local_path", localPath, "url", url, "key", key,
                "oss_host", ossHost, "oss_bucket", ossBucket, "oss_object_key", ossObjectKey, "oss_policy", ossPolicy);
    }

    public void postVideoPlay(String objId, String result, String error, boolean completed) {
        reply("video_play_result", "obj_id", objId, "result", result, "error", error, "completed", completed);
    }
}
