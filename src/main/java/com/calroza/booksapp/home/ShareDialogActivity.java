/*
 * Shares content to WeChat (timeline or chat), QQ, Qzone or Weibo, either straight away or after
 * the user picks from a grid. Content and options come from intent extras; a recognized
 * "share_type" extra triggers dispatchShare immediately, otherwise a grid of two WeChat items is
 * shown. In image mode a preview with a blurred backdrop is shown and grid clicks go through
 * dispatchLiveShare, which shares the local image file instead of a webpage. Share codes are 0
 * timeline, 1 chat, 2 QQ, 3 Qzone, 4 Weibo, 5 diary and 6 im, held in shareType. Results arrive
 * through local broadcasts for WeChat and Weibo or through qqListener for QQ and Qzone, and each
 * path finishes via finishWithResult with "success" and "type" extras.
 */
package com.calroza.booksapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calroza.booksapp.R;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/jalrorix/showShare")
public class ShareDialogActivity extends AppCompatActivity {


    /**
     * Bound by ButterKnife.bind in onCreate after the layout is set.
     */
    @BindView(R.id.blurImg)
    ImageView blurImg;
    /**
     * May be null, so onCreate checks it before hiding it in the direct-share path.
     */
    @Nullable
    @BindView(R.id.content)
    View contentView;
    @BindView(R.id.grid)
    GridView gridView;
    @BindView(R.id.previewImg)
    ImageView previewImg;

    /**
     * Both SDK handles are created at the start of onCreate, before any share call can use them.
     */
    private IWXAPI wxApi;
    private Tencent tencent;



    /**
     * From the "live_share" extra; selects the live layouts, item layout and item icons and
     * labels.
     */
    private boolean liveShare;
    private List<ShareItem> shareItems;
    /**
     * Current share code (0 to 6), set from parseShareType or from the tapped grid item; the
     * result callbacks read it to label the outcome.
     */
    private int shareType;
    /**
     * From the "ignoreresult" extra; suppresses the toasts only, while the result intent is still
     * returned.
     */
    private boolean ignoreResult;

    private File shareImageFile;
    private String shareImageUrl;
    private String webpageUrl;
    private String title;
    private String titleFriend;
    private String content;
    private String miniProgramId;
    private String miniProgramPath;
    private String miniProgramType;
    private String shareClass;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy; a WeChat
     * result is reported as "wx_timeline" for share code 0 and as "wx_friend" otherwise.
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jalrorix.action.wx_msg_result")) {
                boolean result = intent.getBooleanExtra("result", false);
                if (result && !ignoreResult) {
                    toast("分享成功");
                }
                finishWithResult(result, shareType == 0 ? "wx_timeline" : "wx_friend");
            } else if (action.equals("jalrorix.action.wb_msg_result")) {
                boolean result = intent.getBooleanExtra("result", false);
                if (result && !ignoreResult) {
                    toast("分享成功");
                }
                finishWithResult(result, "weibo");
            }
        }
    };
    /**
     * Passed both to the Tencent share calls and to Tencent.onActivityResultData; code 2 is
     * reported as "qq" and any other code as "qzone", and a cancel finishes without a toast.
     */
    private IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (!ignoreResult) {
                toast("分享成功");
            }
            finishWithResult(true, shareType == 2 ? "qq" : "qzone");
        }

        @Override
        public void onError(UiError error) {
            if (!ignoreResult) {
                toast(error.errorMessage);
            }
            finishWithResult(false, shareType == 2 ? "qq" : "qzone");
        }

        @Override
        public void onCancel() {
            finishWithResult(false, shareType == 2 ? "qq" : "qzone");
        }
    };

    private void toast(String msg) {
        Utils.toast(this, msg);
    }

    /**
     * Always sets RESULT_OK, even on failure; the caller reads the outcome from the "success"
     * extra and the target from "type". overridePendingTransition(0, 0) removes the exit
     * animation.
     */
    private void finishWithResult(boolean result, String type) {
        Intent intent = new Intent();
        intent.putExtra("success", result);
        intent.putExtra("type", type);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Finishes without setting a result, so the caller sees the RESULT_CANCELED set in onCreate.
     */
    @OnClick(R.id.cancel)
    public void cancel() {
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    /**
     * Both variants list chat (code 1) before timeline (code 0); liveShare changes only the labels
     * and icons, so grid position 0 always maps to chat.
     */
    private List<ShareItem> buildShareItems() {
        List<ShareItem> shareItems = new ArrayList<>();
        if (!liveShare) {
            shareItems.add(new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin));
            shareItems.add(new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend));
        } else {
            shareItems.add(new ShareItem(1, R.string.share_to_friend, R.drawable.live_ic_friend));
            shareItems.add(new ShareItem(0, R.string.share_to_timeline, R.drawable.ic_share_friend_live));
        }
        return shareItems;
    }

    /**
     * Same two items as the non-live picker, regardless of liveShare.
     */
    private List<ShareItem> buildDefaultShareItems() {
        List<ShareItem> shareItems = new ArrayList<>();
        shareItems.add(new ShareItem(1, R.string.share_friend, R.drawable.ic_share_weixin));
        shareItems.add(new ShareItem(0, R.string.share_timeline, R.drawable.ic_share_friend));

        return shareItems;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // 4.4 全透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // 5.0 全透明实现
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Default result, so any exit that skips finishWithResult reports a cancel.
        setResult(RESULT_CANCELED);
        Intent intent = getIntent();
        liveShare = intent.getBooleanExtra("live_share", false);
        ignoreResult = intent.getBooleanExtra("ignoreresult", false);

        // Only the non-live layout has btn_cancel, so it is wired here rather than through
        // @OnClick.
        if (liveShare) {
            setContentView(R.layout.activity_share_view_live);
        } else {
            setContentView(R.layout.activity_share_view);
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }
        // Must follow setContentView, because binding looks the views up in the layout just set.
        ButterKnife.bind(this);

        // Registered before any direct dispatchShare call below, so a quick WeChat or Weibo result
        // is not lost.
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalrorix.action.wx_msg_result");
        filter.addAction("jalrorix.action.wb_msg_result");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxResultReceiver, filter);

        boolean imageShare = intent.getBooleanExtra("shareImage", false);
        String shareImageFilePath = intent.getStringExtra("shareImageFile");
        // An empty or missing path leaves shareImageFile null; shareImage, sendQqLive and
        // sendQzoneLive then need it, so image mode requires this extra.
        if (!TextUtils.isEmpty(shareImageFilePath)) {
            shareImageFile = new File(shareImageFilePath);
        }
        shareImageUrl = intent.getStringExtra("share_imgUrl");
        webpageUrl = intent.getStringExtra("share_webpageUrl");
        title = intent.getStringExtra("share_title");
        titleFriend = intent.getStringExtra("share_titleFriend");
        content = intent.getStringExtra("share_content");
        miniProgramId = intent.getStringExtra("mini_program_id");
        miniProgramPath = intent.getStringExtra("mini_program_path");
        miniProgramType = intent.getStringExtra("mini_program_type");

        String type = intent.getStringExtra("share_type");
        shareClass = intent.getStringExtra("class_share");
        // The local shadows the field; -1 means show the picker. For example "qq" gives 2, which
        // is stored and sent through sendQq at once.
        int shareType = parseShareType(type);
        if (shareType != -1) {
            this.shareType = shareType;
            dispatchShare();
            // Hides the dialog body while the external app handles the direct share.
            if (contentView != null) {
                contentView.setVisibility(View.GONE);
            }
            return;
        }

        int itemLayoutId = R.layout.layout_share_item;
        // Without image mode, clicks share a webpage through dispatchShare; with it, clicks share
        // the local image through dispatchLiveShare.
        if (!imageShare) {
            shareItems = buildShareItems();
            if (liveShare) {
                itemLayoutId = R.layout.layout_share_item_live;
            }
            gridView.setAdapter(new ShareItemAdapter(this, shareItems, itemLayoutId));
            gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                    ShareDialogActivity.this.shareType = shareItems.get(i).type;
                    dispatchShare();
                }
            });
        } else {
            // Skips both disk and memory cache, so a file rewritten at the same path is decoded
            // fresh rather than served from a cache.
            com.bumptech.glide.Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(shareImageFilePath)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .error(R.drawable.default_cover))
                    .into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap>() {
                        public void onResourceReady(android.graphics.Bitmap resource, com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> transition) {
                            int DEFAULT_BG_ALPHA = 0x80333333;
                            previewImg.setImageBitmap(resource);
                            // A blurred copy of the preview fills the background image view.
                            android.graphics.Bitmap bmBg = ImageUtil.doBlur(resource, 4, 4.0F, DEFAULT_BG_ALPHA);
                            blurImg.setImageBitmap(bmBg);
                        }

                        public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                            previewImg.setImageDrawable(errorDrawable);
                            // Only a BitmapDrawable exposes a bitmap that can be blurred; other
                            // error drawables leave the backdrop unchanged.
                            if (errorDrawable instanceof BitmapDrawable) {
                                BitmapDrawable bmdDrawable = (BitmapDrawable) errorDrawable;
                                if (bmdDrawable.getBitmap() != null) {
                                    int DEFAULT_BG_ALPHA = 0x80333333;
                                    android.graphics.Bitmap bmBg = ImageUtil.doBlur(bmdDrawable.getBitmap(), 4, 4.0F, DEFAULT_BG_ALPHA);
                                    blurImg.setImageBitmap(bmBg);
                                }
                            }
                        }
                    });
            shareItems = buildDefaultShareItems();
            if (liveShare) {
                itemLayoutId = R.layout.layout_share_item_live;
            }
            gridView.setAdapter(new ShareItemAdapter(this, shareItems, itemLayoutId));
            gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int i, long l) {
                    ShareDialogActivity.this.shareType = shareItems.get(i).type;
                    dispatchLiveShare();
                }
            });
        }
    }

    /**
     * Maps the "share_type" extra to a share code; null, empty or unknown strings give -1, which
     * means show the picker.
     */
    private int parseShareType(String type) {
        if (TextUtils.isEmpty(type)) {
            return -1;
        }
        switch (type) {
            case "sharefriend":
                return 1;
            case "sharetimeline":
                return 0;
            case "qq":
                return 2;
            case "qzone":
                return 3;
            case "weibo":
                return 4;
            case "diary":
                return 5;
            case "im":
                return 6;
            default:
                return -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxResultReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the Tencent SDK route the QQ or Qzone result to qqListener, which then finishes the
        // activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    /**
     * Requires the WeChat app; uses the local file if it exists, otherwise downloads
     * shareImageUrl, and falls back to the launcher icon if either cannot be decoded or loaded.
     */
    private void shareWebpage() {
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            toast("未安装微信客户端");
            cancel();
            return;
        }
        if (shareImageFile != null && shareImageFile.exists()) {
            android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
            sendWebpage(bitmap != null ? bitmap : BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
            return;
        }
        // Asynchronous: sendWebpage runs later from the Glide callback, not before this method
        // returns.
        com.bumptech.glide.Glide.with(getApplicationContext())
                .asBitmap()
                .load(Utils.encodeString(shareImageUrl))
                .apply(new com.bumptech.glide.request.RequestOptions().skipMemoryCache(true))
                .into(new com.bumptech.glide.request.target.SimpleTarget<android.graphics.Bitmap>() {
                    public void onResourceReady(android.graphics.Bitmap resource, com.bumptech.glide.request.transition.Transition<? super android.graphics.Bitmap> transition) {
                        sendWebpage(resource);
                    }

                    public void onLoadFailed(@Nullable android.graphics.drawable.Drawable errorDrawable) {
                        android.graphics.Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        sendWebpage(bitmap);
                    }
                });
    }

    private void sendWebpage(android.graphics.Bitmap bitmap) {
        // A recycled bitmap cannot be drawn, so nothing is sent and the dialog stays open.
        if (bitmap.isRecycled()) {
            return;
        }
        // share type 0 goes to the timeline, everything else to a chat
        int shareType = this.shareType == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A chat share with both a mini-program id and path sends a mini-program card instead of a
        // webpage link.
        if (shareType == SendMessageToWX.Req.WXSceneSession
                && !TextUtils.isEmpty(miniProgramId)
                && !TextUtils.isEmpty(miniProgramPath)) {
            sendMiniProgram(bitmap);
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = this.webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Timeline shares use titleFriend, chat shares use title.
        msg.title = shareType == SendMessageToWX.Req.WXSceneTimeline ? titleFriend : title;
        msg.description = this.content;
        // The thumbnail is drawn on a white background using size argument 150 here, against 500
        // for the mini-program card.
        android.graphics.Bitmap outbmp = ImageUtil.drawableBitmapOnWhiteBg(bitmap, 150);
        byte[] bitmapByte = ImageUtil.bmpToByteArray(outbmp);
        Logger.d("thumbData length: " + bitmapByte.length);
        msg.thumbData = bitmapByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A unique request id such as "webpage" followed by the current millisecond count.
        req.transaction = newTransactionId("webpage");
        req.message = msg;
        req.scene = shareType;
        wxApi.sendReq(req);
    }

    private void sendMiniProgram(android.graphics.Bitmap bitmap) {
        WXMiniProgramObject miniProg = new WXMiniProgramObject();
        miniProg.webpageUrl = this.webpageUrl;
        // "test" and "preview" pick those program types; anything else, including null, sends the
        // release type.
        if ("test".equals(miniProgramType)) {
            miniProg.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_TEST;
        } else if ("preview".equals(miniProgramType)) {
            miniProg.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;
        } else {
            miniProg.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        }
        miniProg.userName = miniProgramId;
        miniProg.path = miniProgramPath;
        WXMediaMessage msg = new WXMediaMessage(miniProg);
        msg.title = title;
        msg.description = this.content;
        android.graphics.Bitmap outbmp = ImageUtil.drawableBitmapOnWhiteBg(bitmap, 500);
        byte[] bitmapByte = ImageUtil.bmpToByteArray(outbmp);
        Logger.d("miniprog thumbData length: " + bitmapByte.length);
        msg.thumbData = bitmapByte;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransactionId("miniProgram");
        req.message = msg;
        // Mini-program cards are only sent from the chat branch of sendWebpage, so the scene is
        // fixed to chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        wxApi.sendReq(req);
    }

    private void shareImage() {
        if (!Utils.isAppInstalled(this, "com.tencent.mm")) {
            toast("未安装微信客户端");
            cancel();
            return;
        }
        // Needs shareImageFile set from the "shareImageFile" extra; a missing or unreadable file
        // decodes to null and is handled below.
        android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(shareImageFile.getAbsolutePath());
        // a missing or unreadable image has nothing to send
        if (bitmap == null) {
            toast("图片不存在，无法分享");
            cancel();
            return;
        }
        int shareType = this.shareType == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        WXImageObject imgObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;


        // The 100x100 thumbnail is made before recycle, since a recycled bitmap can no longer be
        // read.
        android.graphics.Bitmap thumbBitmap = android.graphics.Bitmap.createScaledBitmap(bitmap, 100, 100, true);
        bitmap.recycle();
        msg.setThumbImage(thumbBitmap);

        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = newTransactionId("img");
        req.message = msg;
        req.scene = shareType;
        wxApi.sendReq(req);
    }

    /**
     * Appends the current millisecond count to the type; a null type gives the count alone.
     */
    private String newTransactionId(String type) {
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }

    /**
     * Codes 0 and 1 both go to shareWebpage, which picks timeline or chat from shareType; codes 5
     * to 7 do nothing and leave the dialog open, and other codes are only logged.
     */
    private void dispatchShare() {
        switch (shareType) {
            case 0:
            case 1:
                shareWebpage();
                break;
            case 2:
                sendQq();
                break;
            case 3:
                sendQzone();
                break;
            case 4:
                sendWeibo();
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            default:
                Logger.e("not supported share: " + shareType);
        }
    }

    /**
     * Image-mode routing: 0 and 1 send the image file, QQ and Qzone use the live variants, and
     * Weibo still sends the same text message as in webpage mode.
     */
    private void dispatchLiveShare() {
        switch (shareType) {
            case 0:
            case 1:
                shareImage();
                break;
            case 2:
                sendQqLive();
                break;
            case 3:
                sendQzoneLive();
                break;
            case 4:
                sendWeibo();
                break;
            case 6:
                break;
            default:
                Logger.e("not supported share: " + shareType);
        }
    }

    // The QQ app's answer comes back through onActivityResult to qqListener.
    private void sendQq() {
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, shareImageUrl);
        tencent.shareToQQ(this, params, qqListener);
    }

    private void sendQqLive() {
        // Shares only the local image file; title, summary and link are not sent.
        Bundle params = new Bundle();
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, shareImageFile.getAbsolutePath());
        tencent.shareToQQ(this, params, qqListener);
    }

    /**
     * Qzone uses titleFriend, like the WeChat timeline, and a one-element image list holding
     * shareImageUrl.
     */
    private void sendQzone() {
        ArrayList<String> images = new ArrayList<>();
        images.add(shareImageUrl);
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, titleFriend);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, content);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, webpageUrl);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.shareToQzone(this, params, qqListener);
    }

    private void sendQzoneLive() {
        ArrayList<String> images = new ArrayList<>();
        // Needs shareImageFile; the local path goes in the image list in place of a URL.
        images.add(shareImageFile.getAbsolutePath());
        Bundle params = new Bundle();
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        tencent.shareToQzone(this, params, qqListener);
    }

    // The Weibo app's answer comes back as the wb_msg_result broadcast.
    private void sendWeibo() {
        if (!Utils.isAppInstalled(this, "com.sina.weibo")) {
            toast("未安装微博客户端");
            cancel();
            return;
        }
        TextObject text = new TextObject();
        // Sends text only: titleFriend, a space, then the link; a null value is written as "null"
        // by string concatenation.
        text.text = titleFriend + " " + webpageUrl;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        new WbShareHandler(this).shareMessage(message, false);
    }

    /**
     * One grid entry: type is the share code stored in shareType on click, and titleRes and
     * iconRes are resource ids.
     */
    public static class ShareItem {
        public int type;
        public int titleRes;
        public int iconRes;

        public ShareItem(int type, int titleRes, int iconRes) {
            this.type = type;
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }
    }

    /**
     * Holds the list it was given rather than a copy, and the click listeners read positions from
     * that same list.
     */
    static class ShareItemAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<ShareItem> items;
        int layoutRes;

        ShareItemAdapter(Context context, List<ShareItem> items, int layoutRes) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.layoutRes = layoutRes;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns null, so callers look items up by position in the list, as the click
            // listeners do.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view = convertView;
            // Inflates only when there is no recycled view; a reused view is rebound with this
            // position's title and icon.
            if (view == null) {
                view = inflater.inflate(layoutRes, viewGroup, false);
            }
            ShareItem item = items.get(i);
            TextView title = (TextView) view.findViewById(R.id.title);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            title.setText(item.titleRes);
            icon.setImageResource(item.iconRes);
            return view;
        }
    }


}
