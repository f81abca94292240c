/*
 * Hosts a web page fragment and carries out the native side of that page's commands: WeChat and
 * Alipay payments, WeChat sign-in and mini programs, Baidu location, image picking, cover
 * extraction and upload, image saving, sharing, QR scan routing, log upload and an in-page popup.
 * initCommonListener returns the bridge object whose overrides the fragment calls. Most of those
 * start an asynchronous step here and hand its outcome back to the calling fragment through a
 * stored callback or a captured fragment reference. WeChat results return as local broadcasts
 * caught by wxResultReceiver, Alipay results through AliPayTask, picker and camera results through
 * onActivityResult or onImageSelectResult, and uploads through an RxJava Flowable. onCreate
 * creates wxApi and registers the receiver that onDestroy removes, so it must run before any
 * WeChat call. Back handling and the EventBus handlers reach the page only after
 * setWebViewFragment has stored it.
 */
package com.calroza.booksapp.web;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.PayTask;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.BDAbstractLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.calroza.booksapp.R;
import com.calroza.booksapp.model.BookProgress;
import com.calroza.booksapp.model.RedirectInfo;
import com.calroza.booksapp.home.MainActivity;
import com.calroza.booksapp.learning.GuideActivity;
import com.calroza.booksapp.model.LocationInfo;
import com.calroza.booksapp.model.PayResult;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.CommonDialog;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.audioplay.AudioPlayUtils;
import com.jalrorix.commonlib.camera.CameraActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.dialog.DialogUtil;
import com.jalrorix.commonlib.event.CloseViewEvent;
import com.jalrorix.commonlib.event.HideLoading;
import com.jalrorix.commonlib.event.ImageSelectResultEvent;
import com.jalrorix.commonlib.event.RefreshEvent;
import com.jalrorix.commonlib.fragment.AbsFragment;
import com.jalrorix.commonlib.fragment.AbsWebViewFragment;
import com.jalrorix.commonlib.fragment.CommonListener;
import com.jalrorix.commonlib.fragment.SimpleCommonListener;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.model.MemberAlertDialogData;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.commonlib.view.CustomWebView;
import com.jalrorix.hfx.ui.MyWorkActivity;
import com.jalrorix.hfx.utils.HfxFileUtil;
import com.jalrorix.hfx.utils.HfxPreferenceUtil;
import com.jalrorix.imageselector.ImageSelectorActivity;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.LoggerUtil;
import com.jalrorix.tools.MediaPlayerPool;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.tools.UploadLogUtil;
import com.jalrorix.tools.WebViewUtil;
import com.jalrorix.util.FormatVerify;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.jalrorix.util.WeakAsyncTask;
import com.tarek360.instacapture.Instacapture;
import com.tarek360.instacapture.listener.ScreenCaptureListener;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.Flowable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class SimpleWebViewActivity extends AbsFunctionActivity {

    /**
     * Sound pool created in onCreate with at most three simultaneous streams on the music stream,
     * and released in onDestroy.
     */
    private SoundPool soundPool;
    /**
     * Subscription of the upload that is currently running. Each subscribeUploadResults call
     * overwrites it, and disposeUpload cancels it when the user taps cancel on the progress dialog
     * or when the activity is destroyed.
     */
    private Disposable disposable;
    private MediaPlayerPool mediaPlayerPool;
    /**
     * Helper for the most recent pick or upload request. Each start method replaces it, so picker,
     * camera and upload results go to the callbacks of the latest request from the page.
     */
    private ImgUploadHelper imgUploadHelper;
    private AbsWebViewFragment webViewFragment;
    /**
     * Root view of the popup added by onAppPopup. It stays non-null from the moment it is attached
     * until its exit animation ends, and onBackPressed relies on that to decide whether back
     * closes the popup.
     */
    private View appPopupView;

    private IWXAPI wxApi;


    /**
     * Pay and auth callbacks wait here for results that arrive asynchronously: the WeChat ones
     * through wxResultReceiver and the Alipay one through AliPayTask. Each new request overwrites
     * the earlier callback of the same kind.
     */
    private PayCallback weChatPayCallback;
    private AuthCallback weChatAuthCallback;
    private PayCallback aliPayCallback;

    private AbsFragment shareFragment;
    /**
     * Time in milliseconds of the last accepted onUploadImage command, used for its one-second
     * debounce.
     */
    private long lastUploadTime;
    /**
     * Fragment that asked for the log upload. handleLogEvent replies to it and ignores log events
     * while this field is still null.
     */
    private AbsFragment logUploadFragment;

    /**
     * Callback of the latest requestLocation call, shared by the Baidu listener and the
     * permission-denied path.
     */
    private LocationCallback locationCallback;
    /**
     * Created lazily by startLocationClient on the first granted request and reused after that.
     */
    private LocationClient locationClient = null;
    /**
     * Stores every field of a new fix in shared preferences so the next requestLocation can answer
     * at once from that cache. It then reports the fix to the waiting callback with LocationInfo's
     * last argument true, where cached answers pass false, and stops the client, so each start
     * yields one live update.
     */
    private BDAbstractLocationListener baiduLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            String lat = String.valueOf(bdLocation.getLatitude());
            String lng = String.valueOf(bdLocation.getLongitude());
            String province = bdLocation.getProvince(); // 省
            String city = bdLocation.getCity(); // 市
            String street = bdLocation.getStreet(); // 街道
            String street_number = bdLocation.getStreetNumber();//门牌号
            String districct = bdLocation.getDistrict();//区/县
            String address = bdLocation.getAddrStr();//地址信息

            Logger.d("SimpleWebViewActivity", "实时位置信息: " + lat + ", " + lng);
            Logger.d("SimpleWebViewActivity", "百度定位返回码: " + bdLocation.getLocType());
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_province", province);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_city", city);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_street", street);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_latitude", lat);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_longitude", lng);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_district", districct);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(), "user_address", address);
            PreferenceUtil.setSharePref(SimpleWebViewActivity.this.getApplicationContext(),"user_street_number",street_number);
            if (locationCallback != null) {
                locationCallback.onLocationReceived(new LocationInfo(lat,lng,province,city,street,street_number,districct,address, true));
            }
            if (locationClient != null) {
                locationClient.stop();
            }
        }
    };

    /**
     * Answers in up to two steps. When a latitude and longitude were cached by an earlier fix, the
     * callback first gets that cached LocationInfo. Then, once coarse location permission is
     * granted, the client starts and baiduLocationListener delivers a fresh fix. A caller can
     * therefore see onLocationReceived twice, or a cached result followed by onLocationFailed when
     * permission is refused. Nothing happens while the activity is finishing.
     */
    public void requestLocation(final LocationCallback callback) {
        if (isFinishing()) {
            return;
        }
        // Stored before the cached answer is sent, so the listener and the denial path both reach
        // this caller.
        locationCallback = callback;
        String province = PreferenceUtil.getSharePref(this, "user_province", null);
        String city = PreferenceUtil.getSharePref(this, "user_city", null);
        String street = PreferenceUtil.getSharePref(this, "user_street", null);
        String lat = PreferenceUtil.getSharePref(this, "user_latitude", null);
        String lng = PreferenceUtil.getSharePref(this, "user_longitude", null);
        String districct = PreferenceUtil.getSharePref(this, "user_district", null);
        String address = PreferenceUtil.getSharePref(this, "user_address", null);
        String street_number = PreferenceUtil.getSharePref(this, "user_street_number", null);
        // Only the two coordinates must be non-empty. The address parts may be null and are passed
        // on as they are.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            Logger.d("SimpleWebViewActivity", "本地位置信息: " + lat + ", " + lng);
            callback.onLocationReceived(new LocationInfo(lat,lng,province,city,street,street_number,districct,address, false));
        }
        PermissionUtil.requestBDPermission(this, new PermissionUtil.GrantedCallback() {
            @Override
            public void action() {
                // startLocationClient must run first because it creates locationClient on the
                // first request; later requests reuse the same client and only start it again.
                startLocationClient();
                locationClient.start();
            }
        }, new PermissionUtil.UngrantedCallback() {
            @Override
            public void action() {
                Logger.d("SimpleWebViewActivity","无位置权限");
                if(locationCallback != null){
                    locationCallback.onLocationFailed();
                }
            }
        }, Manifest.permission.ACCESS_COARSE_LOCATION);

    }


    /**
     * Builds the client once, registers the shared listener and asks for high accuracy with GPS,
     * bd09ll coordinates and a resolved address. Later calls do nothing.
     */
    private void startLocationClient() {
        if (locationClient == null) {
            locationClient = new LocationClient(getApplicationContext());    //声明LocationClient类
            locationClient.registerLocationListener(baiduLocationListener);    //注册监听函数
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            option.setCoorType("bd09ll");
            option.setIsNeedAddress(true);
            option.setOpenGps(true);
            option.setIgnoreKillProcess(false);
            option.SetIgnoreCacheException(false);
            locationClient.setLocOption(option);
        }
    }


    /**
     * Copies the fields of the pay request map onto a WeChat PayReq key by key; any key missing
     * from the map leaves the matching field null. The result is not returned here. It arrives
     * later through wxResultReceiver, which passes the WeChat errCode as a string. When the WeChat
     * app is absent, the callback is answered at once with status 9999 and no request is sent.
     */
    public void wxPay(HashMap<String, String> payreq, PayCallback callback) {
        weChatPayCallback = callback;
        if(!Utils.isAppInstalled(this,"com.tencent.mm")){
            weChatPayCallback.onPayResult("9999", "未安装微信客户端", null);
            return;
        }
        PayReq weChatPayReq = new PayReq();
        weChatPayReq.appId = payreq.get("appid");
        weChatPayReq.nonceStr = payreq.get("noncestr");
        weChatPayReq.packageValue = payreq.get("package");
        weChatPayReq.partnerId = payreq.get("partnerid");
        weChatPayReq.prepayId = payreq.get("prepayid");
        weChatPayReq.sign = payreq.get("sign");
        weChatPayReq.timeStamp = payreq.get("timestamp");
        wxApi.sendReq(weChatPayReq);
    }

    /**
     * Sends a WeChat authorization request with the page's scope and state. The code arrives later
     * through wxResultReceiver, which calls the callback once and then clears it. When WeChat is
     * not installed, only a toast is shown, and the callback given here is never stored or
     * invoked.
     */
    public void wxAuth(String scope, String state, AuthCallback callback) {
        if(!Utils.isAppInstalled(this,"com.tencent.mm")){
            toast("未安装微信客户端");
            return;
        }
        weChatAuthCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = scope;
        req.state = state;
        wxApi.sendReq(req);
    }

    /**
     * Runs the Alipay SDK on the thread pool with the order_info string from the map. The result
     * comes back on the main thread in AliPayTask.onPayFinished. The callback is stored before the
     * task starts so the task can reach it when it ends.
     */
    public void aliPay(HashMap<String, String> paydata, PayCallback callback) {
        aliPayCallback = callback;
        String orderInfo = paydata.get("order_info");
        new AliPayTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{orderInfo});
    }

    public AbsWebViewFragment getWebViewFragment() {
        return webViewFragment;
    }

    /**
     * Stores the page fragment and also makes its close request finish the whole activity, so a
     * page that closes itself closes this screen as well.
     */
    public void setWebViewFragment(AbsWebViewFragment webViewFragment) {
        this.webViewFragment = webViewFragment;
        this.webViewFragment.setCloseViewListener(new AbsFragment.CloseViewListener() {
            @Override
            public void closeSelf() {
                finish();
            }
        });
    }

    /**
     * Steps back through the web view's history, or finishes the activity when there is nowhere to
     * go. That happens on an empty URL, a URL containing the domain text that isAppHostUrl
     * accepts, or no back history. finish is skipped while the activity is already finishing, so
     * repeated back events do not call it twice. If the fragment's content is not a CustomWebView,
     * back simply closes the activity.
     */
    public void handleBack() {
        if (webViewFragment != null && webViewFragment.getContentView() != null && webViewFragment.getContentView() instanceof CustomWebView) {
            CustomWebView webView = (CustomWebView) webViewFragment.getContentView();
            if (TextUtils.isEmpty(webView.getUrl()) || webView.getUrl().contains("yunshan.example") || !webView.canGoBack()) {
                if (!isFinishing()) {
                    finish();
                }
            } else {
                webView.goBack();
            }
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    /**
     * Creates the bridge through which the web fragment hands page commands to this activity. Each
     * override either handles the command here or forwards it to a method of this class, and
     * replies go back through the fragment passed in.
     */
    @Override
    protected CommonListener initCommonListener() {
        return new SimpleCommonListener() {

            @Override
            public void onAppAction(Cmd command, JsonObject message) {
                handleAppCmd(command);
            }

            @Override
            public void broadcastAction(AbsFragment fragment, JsonObject message) {
                handleBroadcastAction(message);
            }

            @Override
            public void scanQrCode(final AbsFragment fragment, JsonObject message) {
                // A scan requested this way is routed by handleScanResult and is not returned to
                // the page. onOpenScanner, by contrast, hands the scanned text back to the
                // fragment.
                onStartScanner(new ScannerCallback() {
                    @Override
                    public void onScannerResult(String text, String cmd) {
                        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(text)) {
                            handleScanResult(text);
                        }
                    }
                });
            }

            @Override
            public void alertMember(final AbsFragment fragment, JsonObject json) {
                // The dialog's action button replays the JSON in data.action into the same
                // fragment, as if the page had sent it. A missing or JSON null action makes the
                // click send nothing.
                final MemberAlertDialogData data = new Gson().fromJson(json, MemberAlertDialogData.class);
                DialogUtil.Action action = new DialogUtil.Action();
                action.listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.action != null && !(data.action instanceof JsonNull)) {
                            fragment.handleJsonMessage(data.action.toString());
                        }
                    }
                };
                DialogUtil.showMemberDialog(SimpleWebViewActivity.this, data, action);
            }

            @Override
            public void onBackControl() {
                handleBack();
            }

            /**
             * 跳转到小程序
             */
            @Override
            public void openMiniProgram(JsonObject json) {
                // All three keys are read with getAsString, so each must be present. A
                // mini_program_type of release or test selects that build; any other value opens
                // the preview build.
                String mini_program_id = json.get("mini_program_id").getAsString();
                String mini_program_path = json.get("mini_program_path").getAsString();
                String mini_program_type = json.get("mini_program_type").getAsString();
                WXLaunchMiniProgram.Req miniProgramReq = new WXLaunchMiniProgram.Req();
                miniProgramReq.userName = mini_program_id;           //小程序ID
                miniProgramReq.path = mini_program_path;            //小程序路径
                if ("release".equals(mini_program_type)) {
                    miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                } else if ("test".equals(mini_program_type)) {
                    miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
                } else {
                    miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_PREVIEW;         //可选打开 开发版，体验版和正式版
                }
                wxApi.sendReq(miniProgramReq);
            }

            @Override
            public void onWXAuth(final AbsFragment fragment, Cmd command) {
                // The code from WeChat is passed to the fragment unchanged. If the broadcast
                // carries no code extra, null is passed on.
                String scope = command.oauthreq.get("scope");
                String state = command.oauthreq.get("state");
                wxAuth(scope, state, new AuthCallback() {
                    @Override
                    public void onAuthResult(String code) {
                        fragment.authResult(code);
                    }
                });
            }

            @Override
            public void onWXPay(final AbsFragment fragment, Cmd command) {
                // return_url is captured now and sent back with the result, because the backUrl
                // given by wxResultReceiver is always null. The fragment gets the result under the
                // wxpayRsp name.
                final String cb = command.payreq.get("return_url");
                wxPay(command.payreq, new PayCallback() {
                    @Override
                    public void onPayResult(String resultStatus, String otherMsg, String backUrl) {
                        fragment.payResult("wxpayRsp", resultStatus, otherMsg, cb);
                    }
                });
            }

            @Override
            public void onAliPay(final AbsFragment fragment, Cmd command) {
                // Follows the same pattern as onWXPay: the return_url captured here goes back with
                // the status parsed by PayResult, under the alipay_result name.
                final String cb = command.paydata.get("return_url");
                aliPay(command.paydata, new PayCallback() {
                    @Override
                    public void onPayResult(String resultStatus, String otherMsg, String backUrl) {
                        fragment.payResult("alipay_result", resultStatus, otherMsg, cb);
                    }
                });
            }

            @Override
            public void onAlipayShare(final AbsFragment fragment, JsonObject message) {
                // Keeps the fragment as the share source. Without a wxshare object, the fragment
                // is asked to supply share data for the alipay platform. With one, the nested
                // object is shared directly and no result is reported back.
                shareFragment = fragment;
                if (!message.has("wxshare")) {
                    shareFragment.requestShare("alipay");
                    return;
                }
                message = message.get("wxshare").getAsJsonObject();
                showShare("alipay", message, null);
            }

            @Override
            public String checkPay() {
                // Returns JSON text built by concatenation, for example
                // {"alipay":true,"wxpay":false,"chinapay":true}, from package checks for the two
                // apps and the ChinaPay SDK availability call.
                boolean hasWX = Utils.isAppInstalled(SimpleWebViewActivity.this, "com.tencent.mm");
                boolean hasAli = Utils.isAppInstalled(SimpleWebViewActivity.this, "com.eg.android.AlipayGphone");
                return "{\"alipay\":" + hasAli + ",\"wxpay\":" + hasWX + ",\"chinapay\":"
                        + com.chinapay.mobilepayment.utils.PayUtils.isPayAvailable(SimpleWebViewActivity.this) + "}";
            }

            @Override
            public void checkAllPay(AbsFragment fragment) {
                // Reports WeChat and Alipay presence and whether the device is a tablet to the
                // fragment. The first argument is null and the two remaining pay flags are always
                // false.
                boolean hasWX = Utils.isAppInstalled(SimpleWebViewActivity.this, "com.tencent.mm");
                boolean hasAli = Utils.isAppInstalled(SimpleWebViewActivity.this, "com.eg.android.AlipayGphone");
                com.chinapay.mobilepayment.utils.PayUtils.isPayAvailable(SimpleWebViewActivity.this);
                fragment.onAllSupportPay(null, hasWX, hasAli, false, false, Utils.isTablet(SimpleWebViewActivity.this));
            }

            @Override
            public void onOpenView(final JsonObject message, String baseUrl, String foldername) {
                openViewFromJson(message, baseUrl, foldername);
            }

            @Override
            public void onMsgError(Exception e) {
                Logger.e(e, "消息错误");
            }

            @Override
            public String getSystemInfo() {
                return Utils.getSystemMessage(SimpleWebViewActivity.this);
            }

            @Override
            public void onOpenUrl(String url) {
                // Hands any URL to the system ACTION_VIEW handler, so the link may open in another
                // app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }

            @Override
            public void onOpenScanner(final AbsFragment fragment) {
                onStartScanner(new ScannerCallback() {
                    @Override
                    public void onScannerResult(String text, String cmd) {
                        fragment.onScanResult(text, cmd);
                    }
                });
            }

            // Because requestLocation can answer from cache and then again from a live fix, the
            // fragment may receive two updates. When permission is refused it receives five nulls.
            @Override
            public void onGetLocation(final AbsFragment fragment) {
                requestLocation(new LocationCallback() {
                    @Override
                    public void onLocationFailed() {
                        fragment.onLocationUpdate(null, null,null,null,null);
                    }

                    @Override
                    public void onLocationReceived(LocationInfo location) {
                        fragment.onLocationUpdate(location.latitude, location.longitude,location.province,location.city,location.street);
                    }
                });
            }

            @Override
            public void onStartUpload(Cmd command) {
                // Uploads paths the page already holds, using the helper of the last pick request;
                // see uploadImagePaths for the case with no helper.
                uploadImagePaths(command.images, command.url);
            }

            @Override
            public void onUploadImage(final AbsFragment fragment, Cmd command) {
                //1s防抖
                if (System.currentTimeMillis() - lastUploadTime < 1000) {
                    return;
                }
                // Only accepted calls move the timestamp. With calls at 0 ms, 600 ms and 1200 ms,
                // the second is dropped and the third runs, because 1200 - 0 >= 1000.
                lastUploadTime = System.currentTimeMillis();
                // An OSS token selects direct OSS upload; otherwise a non-empty url selects HTTP
                // upload. With neither, the command does nothing, although the debounce timestamp
                // has already moved.
                if (command.oss_token != null) {
                    startOssImageUpload(command.obj_id, command.show_sample, command.site, command.max_upload, command.width, command.height,command.oss_token, new ImgUploadHelper.OssUploadCallback() {
                        @Override
                        public void onUploaded(String localPath, String fid, String site, String key, String ossHost, String ossBucket, String ossObjectKey, String ossPolicy,int width,int height,long fileSize) {
                            // The URL argument becomes site/fid?WxH, and the argument in the sha1
                            // position of the HTTP variant becomes /fid?WxH@size. For site S, fid
                            // F and a 300 by 200 image of 4096 bytes, these are S/F?300x200 and
                            // /F?300x200@4096.
                            fragment.onFileUploadByHttp(localPath, site + "/" + fid + "?" + width + "x" + height, fid, key, "/" + fid + "?" + width + "x" + height+"@"+fileSize, ossHost, ossBucket, ossObjectKey, ossPolicy);
                        }
                    });
                } else if (!TextUtils.isEmpty(command.url)) {
                    startImageUpload(command.obj_id, command.show_sample, command.max_upload, command.width, command.height, command.url, new ImgUploadHelper.HttpUploadCallback() {
                            @Override
                            public void onUploaded(String localPath, String url, String key, String sha1, String ossHost, String ossBucket, String ossObjectKey, String ossPolicy) {
                                // HTTP uploads have no fid, so an empty string fills that slot.
                                fragment.onFileUploadByHttp(localPath, url, "", key, sha1, ossHost, ossBucket, ossObjectKey, ossPolicy);
                            }
                        });
                }
            }

            @Override
            public void onChooseImage(final AbsFragment fragment, Cmd command) {
                // Picks or extracts an image without uploading it. With first_frame set, the cover
                // comes from the stored video for obj_id; otherwise the helper's picker runs. The
                // chosen result reaches the fragment through onChosen.
                startImageChoose(command.obj_id, command.max_upload, command.width, command.height, command.mode, command.first_frame, new ImgUploadHelper.ImageSelectCallback() {
                    @Override
                    public void onChosen(String obj_id, String localPath, String url, String key, String ossHost, String ossBucket, String ossObjectKey, String ossPolicy) {
                        fragment.onImageChoosed(obj_id, localPath, url, key, ossHost, ossBucket, ossObjectKey, ossPolicy);
                    }
                });
            }

            @Override
            public void onShowShare(final AbsFragment fragment, String platform, JsonObject message) {
                // A screenshot flag set to true shares a capture of the current screen and reports
                // nothing back. A missing or false flag shares the message content and passes the
                // success flag and text to the fragment.
                JsonElement je = message.get("screenshot");
                if (je != null && je.getAsBoolean()) {
                    showScreenshotShare();
                } else {
                    showShare(platform, message, new ShareCallback() {
                        @Override
                        public void onResult(boolean success, String msg) {
                            fragment.shareResult(success, msg);
                        }
                    });
                }
            }

            @Override
            public void onPaySuccess(Cmd command) {

            }

            @Override
            public void onVideoPlay(final AbsFragment fragment, JsonObject json) {
                playVideo(fragment, json);
            }

            @Override
            public void onUploadLog(AbsFragment fragment) {
                // The fragment is kept until handleLogEvent receives the outcome through EventBus.
                // A later request replaces it, so only the latest requester hears back.
                logUploadFragment = fragment;
                UploadLogUtil.uploadLog(SimpleWebViewActivity.this, true, true);
            }

            @Override
            public void alertMemberWebView(AbsFragment fragment, JsonObject json) {
                // The default handling runs first. Then a non-empty url opens in a web view dialog
                // on the fragment's activity; the url key itself must exist.
                super.alertMemberWebView(fragment, json);
                String url = json.get("url").getAsString();
                if (!TextUtils.isEmpty(url)) {
                    DialogUtil.showWebViewDialog(fragment.getActivity(), url);
                }
            }

            @Override
            public String onQueryCsMsg() {
                // Returns the logged-in user's unread counts as JSON, for example
                // {"command":"query_csmsg","unread":2,"im_unread":5}. The customer service and IM
                // counts are read from preferences.
                HashMap<String, Object> paramsMap = new HashMap<>();
                int unread_count = PreferenceUtil.getUnreadKefuMsg(SimpleWebViewActivity.this, Utils.getLoginUserId(SimpleWebViewActivity.this));
                int imUnreadCount = PreferenceUtil.getUnreadImMsg(SimpleWebViewActivity.this, Utils.getLoginUserId(SimpleWebViewActivity.this));
                paramsMap.put("command", "query_csmsg");
                paramsMap.put("unread", unread_count);
                paramsMap.put("im_unread", imUnreadCount);
                return new Gson().toJson(paramsMap);
            }

            @Override
            public String onGetGroupUnread(String group_id) {
                // Returns JSON of the form {"command":"get_grp_unread","group_id":g,"unread":n},
                // with the count read from preferences for that group and the logged-in user.
                HashMap<String, Object> paramsMap = new HashMap<>();
                int unread_count = PreferenceUtil.getUnreadImGroupMsg(SimpleWebViewActivity.this, group_id, Utils.getLoginUserId(SimpleWebViewActivity.this));
                paramsMap.put("command", "get_grp_unread");
                paramsMap.put("group_id", group_id);
                paramsMap.put("unread", unread_count);
                return new Gson().toJson(paramsMap);
            }

            @Override
            public void onOpenLogin() {
                // The first_login_warning preference defaults to true, so the privacy dialog
                // appears until the user agrees once. Agreeing stores false, and every later
                // request opens the login view directly.
                if (PreferenceUtil.getSharePref(SimpleWebViewActivity.this, "first_login_warning", true)) {
                    showLoginPrivacyDialog();
                } else {
                    WebViewUtil.openLoginView();
                }
            }


            /**
             * 隐私政策对话框
             */
            private void showLoginPrivacyDialog() {
                // Declining only closes the dialog, and tapping the message text opens the policy
                // page. The preference is written only on agreement, after the login view has been
                // opened.
                CommonDialog dialog = new CommonDialog(SimpleWebViewActivity.this);
                dialog.setSpannedMessage(Html.fromHtml("欢迎来到小树书屋<br>&emsp 为了更透明的呈现小树书屋收集和使用您的个人信息的情况，以及您享有的个人信息控制权，我们根据最新法律要求以及业务实际情况发布了小树书屋<font color='#00b9ff'>《用户协议以及隐私政策》</font>特向您推送提示，请您仔细阅读并充分理解相关条款，如您同意本隐私政策内容，请点击“同意”开始使用我们的产品与服务。<br>&emsp 小树书屋将按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。"))
                        .setTitleText("声明")
                        .setPositiveText("同意")
                        .setNegativeText("不同意")
                        .setListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onPositiveClick() {
                                dialog.dismiss();
                                WebViewUtil.openLoginView();
                                PreferenceUtil.setSharePref(SimpleWebViewActivity.this, "first_login_warning", false);
                            }

                            @Override
                            public void onNegativeClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onMessageClick() {
                                openView(AppConfig.getPolicyUrl());
                            }
                        })
                        .show();

            }

            @Override
            public void onOpenChangePwd() {
                // Starts fetching the password rules in the background while the change-password
                // view opens. The rules reach preferences whenever the request finishes, so the
                // view may open before they are stored.
                loadPwdRules();
                WebViewUtil.openChangePwd(SimpleWebViewActivity.this);
            }

            @Override
            public void onOpenBindPhone() {
                WebViewUtil.openBindPhone(SimpleWebViewActivity.this);
            }

            @Override
            public void onOpenChangePhone() {
                WebViewUtil.openChangePhone(SimpleWebViewActivity.this);
            }

            @Override
            public void onCommitWork() {
                MyWorkActivity.start(SimpleWebViewActivity.this, 1);
            }

            @Override
            public void onOpenGiftTake(JsonObject jsonObject) {
                LoggerUtil.e("xyz jsonObject = " + jsonObject.toString());
                // The whole command JSON is passed to the routed native page as one string extra.
                ARouter.getInstance().build("/nativepage/GiftTake").withString("jsonObject", jsonObject.toString()).navigation();
            }

            @Override
            public void onAppPopup(JsonObject message) {
                // Every layout key is read without a presence check, so the page must send
                // content, the four fractions, bgColor and filletRadius. The fractions are parts
                // of the parent: widthPercent and heightPercent set the frame's size, and
                // topMargin and leftMargin set the offset of its top-left corner.
                final String content = message.get("content").getAsString();
                float top_margin = message.get("topMargin").getAsFloat();
                float left_margin = message.get("leftMargin").getAsFloat();
                float width_percent = message.get("widthPercent").getAsFloat();
                float height_percent = message.get("heightPercent").getAsFloat();
                String bgColor = message.get("bgColor").getAsString();
                int filletRadius = message.get("filletRadius").getAsInt();

                // The popup is added on top of the activity's content view instead of being shown
                // as a dialog, so it covers the page until dismissAppPopup removes it.
                appPopupView = LayoutInflater.from(SimpleWebViewActivity.this).inflate(R.layout.activity_app_popup, null);
                ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                contentView.addView(appPopupView);
                final FrameLayout popupFrame = (FrameLayout) appPopupView.findViewById(R.id.app_pop_frame);

                // The corner radius, given in dp, is also used as top and bottom padding, which
                // keeps the hosted page's content inside the rounded corners.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(Color.parseColor(bgColor));
                drawable.setCornerRadius(Utils.dp2px(SimpleWebViewActivity.this, filletRadius));
                popupFrame.setBackground(drawable);
                popupFrame.setPadding(0, Utils.dp2px(SimpleWebViewActivity.this, filletRadius), 0, Utils.dp2px(SimpleWebViewActivity.this, filletRadius));

                View viewDismiss = appPopupView.findViewById(R.id.view_dismiss);
                viewDismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAppPopup();
                    }
                });

                // A ConstraintLayout bias places the view within the space left over after its own
                // size, so dividing the offset by that space gives the bias. With topMargin 0.1
                // and heightPercent 0.5, the bias is 0.1 / 0.5 = 0.2, and 0.2 of the remaining
                // half is 0.1 of the parent.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) popupFrame.getLayoutParams();
                layoutParams.verticalBias = top_margin / (1 - height_percent);
                layoutParams.horizontalBias = left_margin / (1 - width_percent);
                layoutParams.matchConstraintPercentWidth = width_percent;
                layoutParams.matchConstraintPercentHeight = height_percent;
                popupFrame.setLayoutParams(layoutParams);


                // The popup content is raw HTML loaded into its own transparent fragment without a
                // loading indicator. A close request from that page dismisses the popup, not the
                // activity.
                AbsWebViewFragment viewFragment = new AbsWebViewFragment();
                viewFragment.setMode(AbsWebViewFragment.MODE_TRANSPARENT);
                viewFragment.setLoadingEnabled(false);
                viewFragment.setHtmlString(content);
                viewFragment.setCloseViewListener(new AbsFragment.CloseViewListener() {
                    @Override
                    public void closeSelf() {
                        dismissAppPopup();
                    }
                });
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.app_pop_frame, viewFragment, "");
                transaction.commit();

                Animation animation = AnimationUtils.loadAnimation(SimpleWebViewActivity.this, R.anim.push_bottom_in);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        popupFrame.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                // Clears any animation still attached to the frame before the slide-in starts; the
                // frame is set visible when that animation ends.
                popupFrame.clearAnimation();
                popupFrame.startAnimation(animation);

            }

            @Override
            public void coinTip(JsonObject message) {
                String messgae = message.get("messgae").getAsString();
                Utils.toast2(SimpleWebViewActivity.this, messgae);
            }

            /**
             * 客户端toast提示
             */
            @Override
            public void showTips(AbsFragment fragment, JsonObject message) {
                String content = message.get("content").getAsString();
                toast(content);
            }

            @Override
            public void showAlert(final AbsFragment fragment, JsonObject message) {
                // Only a one- or two-entry actions array produces a dialog; an array of any other
                // size shows nothing. Each entry's name labels a button. When the button is
                // tapped, the entry's optional action object is sent back to the fragment as JSON
                // text, or null when the entry has none.
                String title = message.get("title").getAsString();
                String content = message.get("content").getAsString();
                JsonArray actions = message.get("actions").getAsJsonArray();
                if (actions.size() == 1) {
                    JsonObject jsonObject = actions.get(0).getAsJsonObject();
                    String text = jsonObject.get("name").getAsString();
                    final JsonObject jsonAction = jsonObject.has("action") ? jsonObject.get("action").getAsJsonObject() : null;

                    showDialog(title, content, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.doSendMessage(jsonAction == null ? null : jsonAction.toString());
                        }
                    });
                } else if (actions.size() == 2) {
                    JsonObject jsonObject = actions.get(0).getAsJsonObject();
                    String text = jsonObject.get("name").getAsString();
                    final JsonObject jsonAction1 = jsonObject.has("action") ? jsonObject.get("action").getAsJsonObject() : null;
                    jsonObject = actions.get(1).getAsJsonObject();
                    String text2 = jsonObject.get("name").getAsString();
                    final JsonObject jsonAction2 = jsonObject.has("action") ? jsonObject.get("action").getAsJsonObject() : null;

                    showDialog(title, content, text, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.doSendMessage(jsonAction1 == null ? null : jsonAction1.toString());
                        }
                    }, text2, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fragment.doSendMessage(jsonAction2 == null ? null : jsonAction2.toString());
                        }
                    });
                }
            }

            /**
             * 保存图片
             */
            @Override
            public void saveImg(final AbsFragment fragment, JsonObject json) {
                // A non-empty pic_url takes priority over data. The URL is loaded through Glide,
                // while data is decoded as a header,payload string on an io thread. Both paths end
                // in requestSaveImage, and a load or decode failure reports false to the fragment.
                // With neither key present, nothing is reported.
                String picUrl = json.has("pic_url") ? json.get("pic_url").getAsString() : null;
                String base64Data = json.has("data") ? json.get("data").getAsString() : null;
                if (!TextUtils.isEmpty(picUrl)) {
                    GlideUtil.loadBitmap(getApplicationContext(), picUrl, 0, 0, false, 1, new GlideUtil.Callback2() {
                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            sendSaveResult(fragment, false);
                        }

                        @Override
                        public void onResourceReady(Bitmap bitmap) {
                            requestSaveImage(fragment, bitmap);
                        }
                    });
                } else if (!TextUtils.isEmpty(base64Data)) {

                    Observable.create(new ObservableOnSubscribe<Bitmap>() {
                        @Override
                        public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                            decodeImage(base64Data, emitter);
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DisposableObserver<Bitmap>() {
                                @Override
                                public void onNext(Bitmap bitmap) {
                                    requestSaveImage(fragment, bitmap);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LoggerUtil.d("保存图片失败", e.getMessage());
                                    sendSaveResult(fragment, false);
                                    e.printStackTrace();
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                }
            }

            // Keeps the segment after the first comma of a string shaped like header,payload and
            // Base64-decodes it. With no comma, indexing the split throws and onError reports
            // failure. If the bytes are not an image, decodeByteArray returns null, and RxJava
            // turns a null onNext into an error, which also reports failure.
            private void decodeImage(String base64Data, ObservableEmitter<Bitmap> emitter) throws Exception {
                //数据分两部分，一部分是数据描述，另一部分是base64数据
                byte[] data = Base64.decode(base64Data.split(",")[1].getBytes(), Base64.DEFAULT);
                //解码，并回显
                emitter.onNext(BitmapFactory.decodeByteArray(data, 0, data.length));
            }

            @Override
            public void openPictureBook(JsonObject jsonObject) {
                // Opens GuideActivity only when the url is non-empty; the key itself must be
                // present.
                Intent intent = new Intent(SimpleWebViewActivity.this, GuideActivity.class);
                String url = jsonObject.get("url").getAsString();
                if (!TextUtils.isEmpty(url)) {
                    intent.putExtra("url", url);
                    SimpleWebViewActivity.this.startActivity(intent);
                }
            }

            @Override
            public void openMainBook() {
                Intent intent = new Intent(SimpleWebViewActivity.this, MainActivity.class);
                intent.putExtra("tab",1);
                SimpleWebViewActivity.this.startActivity(intent);
            }

            @Override
            public void refreshStore() {
                // Posts an empty BookProgress on EventBus so subscribers can refresh their state.
                EventBus.getDefault().post(new BookProgress());
            }


        };
    }

    /**
     * Only the kefu command is acted on. It opens customer service with the command's scene,
     * phone, order and message fields, no error message and both flags false. Other names are
     * ignored.
     */
    private void handleAppCmd(Cmd command) {
        switch (command.name) {
            case "kefu":
                connectKefu(command.scene, command.phonenum, command.myorder_url, command.kefu_message, command.robot_message, null, false, false);
                break;

            default:
                break;
        }
    }

    /**
     * Checks the network first, so the route is never opened offline. The order entity travels as
     * a Serializable extra and the other values as strings and booleans.
     */
    @Override
    public void connectKefu(String scene, String phonenum, String myorderUrl, OrderMessageEntity kefuOrder, String robotMessage, String errorMessage, boolean directTransferKefu, boolean sendLog) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            toast("当前无网络，请检查网络连接！");
            return;
        }
        // The route is filed in the group jalrorix, not in the one its path names.
        ARouter.getInstance().build("/namibox/connect7MKefu", "jalrorix")
                .withSerializable("kefu_order", kefuOrder)
                .withString("scene", scene)
                .withString("phoneNum", phonenum)
                .withString("order_url", myorderUrl)
                .withString("robot_message", robotMessage)
                .withString("error_message", errorMessage)
                .withBoolean("directTransferKefu", directTransferKefu)
                .withBoolean("sendLog", sendLog)
                .navigation();
    }

    /**
     * Storage write and read permissions are requested before saving. No denial callback is given,
     * so a refusal sends no result to the fragment.
     */
    private void requestSaveImage(final AbsFragment fragment, final Bitmap bitmap) {
        PermissionUtil.requestPermission(this, new PermissionUtil.GrantedCallback() {
            @Override
            public void action() {
                saveBitmapAsync(fragment, bitmap);
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Writes on an io thread and reports on the main thread. The boolean from saveBitmapToFile is
     * sent as it is, and an unexpected error counts as failure.
     */
    private void saveBitmapAsync(final AbsFragment fragment, final Bitmap bitmap) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(saveBitmapToFile(fragment, bitmap));
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean result) {
                        sendSaveResult(fragment, result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        sendSaveResult(fragment, false);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Saves a full-quality JPEG, named JPEG_ plus the formatted current time, into a folder at the
     * root of external storage, creating the folder on first use. It then broadcasts a media scan
     * request so gallery apps can list the file. Any exception during creation or writing returns
     * false.
     */
    private boolean saveBitmapToFile(AbsFragment fragment, Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory() + File.separator + "jalrorix_images";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(path, "JPEG_" + Utils.formatCurrentTime() + ".jpg");
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            sendBroadcast(intent);
            LoggerUtil.d("Shelter", "web命令保存图片成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.d("Shelter", "web命令保存图片失败, " + e.getMessage());
            return false;
        }
    }

    /**
     * Shows a success or failure toast and sends a save_picture_results command with the success
     * flag to the page.
     */
    private void sendSaveResult(AbsFragment fragment, boolean result) {
        toast("保存图片" + (result ? "成功" : "失败"));
        HashMap<String, Object> jsonMessage = new HashMap<>();
        jsonMessage.put("command", "save_picture_results");
        jsonMessage.put("success", result);
        fragment.doSendMessage(jsonMessage);
    }

    /**
     * mp4 and title are required. The other keys default to 0, false, -1 or null when absent. The
     * duration is read as a float and truncated, so 12.9 seconds becomes 12. interrupt is passed
     * on as JSON text. The fragment later receives the object id, result, error and completion
     * flag.
     */
    private void playVideo(final AbsFragment fragment, JsonObject message) {
        String mp4 = message.get("mp4").getAsString();
        String title = message.get("title").getAsString();
        float duration = message.has("duration") ? message.get("duration").getAsFloat() : 0;
        boolean autoPlay = message.has("auto_play") && message.get("auto_play").getAsBoolean();
        int seektime = message.has("seektime") ? message.get("seektime").getAsInt() : 0;
        int size = message.has("size") ? message.get("size").getAsInt() : 0;
        int hearts_got = message.has("hearts_got") ? message.get("hearts_got").getAsInt() : -1;
        String notifyUrl = message.has("notify_url") ? message.get("notify_url").getAsString() : null;
        String interrupt = message.has("interrupt") ? message.get("interrupt").getAsJsonObject().toString() : null;
        onVideoPlay(mp4, title, autoPlay, seektime, (int) duration, size, hearts_got, notifyUrl, interrupt, new VideoPlayCallback() {
            @Override
            public void onPlayResult(String obj_id, String error, boolean completed, String result) {
                fragment.postVideoPlay(obj_id, result, error, completed);
            }
        });
    }

    /**
     * Captures the current window, compresses it at quality 85 into one fixed file in the public
     * Downloads folder, replacing the previous capture, and shares that file. A capture failure
     * only shows a toast.
     */
    protected void showScreenshotShare() {
        Instacapture.capture(this, new ScreenCaptureListener() {
            @Override
            public void onCaptureFailed(Throwable e) {
                toast("截图失败");
            }

            @Override
            public void onCaptureComplete(Bitmap bmp) {
                File saveFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "bdc_share_bmp");
                ImageUtil.compressBmpToFile(bmp, 85, saveFile);
                showShareImage(saveFile);
            }

            @Override
            public void onCaptureStarted() {
            }
        });
    }

    /**
     * Opens url with its optional template, ratio, view name, screen-on and brightness options,
     * using null, 0 or false for missing ones; brightness comes from the lighteness key.
     * needcloseself closes this activity afterwards. It applies even when no url was given, so a
     * message with only that key just closes the screen.
     */
    public void openViewFromJson(JsonObject json, String baseUrl, String fouderName) {
        if (json.has("url")) {
            String url = json.get("url").getAsString();
            String template = json.has("template") ? json.get("template").getAsString() : null;
            boolean needcapture = json.has("needcapture") && json.get("needcapture").getAsBoolean();
            float ratio = json.has("template_ratio") ? json.get("template_ratio").getAsFloat() : 0;
            String viewName = json.has("view_name") ? json.get("view_name").getAsString() : null;
            int keeplight = json.has("keeplight") ? json.get("keeplight").getAsInt() : 0;
            int lightness = json.has("lighteness") ? json.get("lighteness").getAsInt() : 0;
            WebViewUtil.openView(url, template, ratio, viewName, baseUrl, fouderName, keeplight, lightness, needcapture);
        }
        if (json.has("needcloseself") && json.get("needcloseself").getAsBoolean()) {
            finish();
        }
    }

    /**
     * Creates the WeChat API object and registers the local receiver for pay and auth results
     * before any request can be sent. A keep_light extra other than 0 keeps the screen on.
     * lightness is a percent turned into the window's 0 to 1 brightness, so 60 gives 0.6. The
     * sound and media player pools are created here and released in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        IntentFilter filter = new IntentFilter();
        filter.addAction("jalrorix.action.wx_pay_result");
        filter.addAction("jalrorix.action.wx_auth_result");
        LocalBroadcastManager.getInstance(this).registerReceiver(wxResultReceiver, filter);
        Intent intent = getIntent();
        int keepLight = intent.getIntExtra("keep_light", 0);
        int lightness = intent.getIntExtra("lightness", 0);
        if (keepLight != 0) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (lightness != 0) {
            Window window = getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = (float) lightness / 100;
            window.setAttributes(layoutParams);
        }
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        mediaPlayerPool = new MediaPlayerPool();
    }


    /**
     * Undoes what onCreate and later requests set up: stops the location client if one was
     * created, unregisters the WeChat receiver, releases both pools, clears the audio
     * notification, and disposes a running upload so its results no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideProgress();
        if (locationClient != null) {
            locationClient.stop();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxResultReceiver);
        soundPool.release();
        mediaPlayerPool.release();
        AudioPlayUtils.clearNotification(this);
        disposeUpload();
    }

    /**
     * Back first closes an in-page popup if one is attached. Otherwise the web fragment's
     * onBackControl handles it, and the default back runs only when there is no fragment.
     */
    @Override
    public void onBackPressed() {
        if (!dismissAppPopup()) {
            if (webViewFragment != null) {
                webViewFragment.onBackControl();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Finishes only when the event names this page's view. The fragment's view name must be
     * non-null here, because equals is called on it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeView(CloseViewEvent event) {
        if (webViewFragment != null && webViewFragment.getViewName().equals(event.viewName)) {
            Logger.d("close view " + webViewFragment.getViewName());
            finish();
        }
    }

    /**
     * Passes the target view name and URL to the fragment unchanged; without a fragment, the event
     * is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresh(RefreshEvent event) {
        String key = event.destViewName;
        String url = event.url;
        if (webViewFragment != null) {
            webViewFragment.refreshView(key, url);
        }
    }

    /**
     * Replaces the helper with one set up for HTTP upload to url. It then opens the image selector
     * when getCameraId returns -1, or the camera screen after camera permission is granted, both
     * with request code 300. The pick returns through onImageSelectResult or onActivityResult,
     * where code 300 starts the upload. max_upload limits selection only when it is positive.
     */
    public void startImageUpload(String obj_id, boolean show_sample, int max_upload, int width, int height, String url, ImgUploadHelper.HttpUploadCallback callback) {
        this.imgUploadHelper = new ImgUploadHelper(this, obj_id, width, height, url, callback);
        final int cameraId = getCameraId();
        if (cameraId == -1) {
            Intent intent = new Intent(this, ImageSelectorActivity.class);
            if(max_upload>0){
                intent.putExtra("max_select_count", max_upload);
            }
            intent.putExtra("request_code", 300);
            intent.putExtra("add_watermask", true);
            startActivity(intent);
        } else {
            PermissionUtil.requestPermission(SimpleWebViewActivity.this, new PermissionUtil.GrantedCallback() {
                @Override
                public void action() {
                    Intent intent = new Intent(SimpleWebViewActivity.this, CameraActivity.class);
                    intent.putExtra("cameraId", cameraId);
                    if(max_upload>0){
                        intent.putExtra("max_select_count", max_upload);
                    }
                    intent.putExtra("show_sample", show_sample);
                    intent.putExtra("request_code", 300);
                    intent.putExtra("add_watermask", true);
                    startActivity(intent);
                }
            }, Manifest.permission.CAMERA);
        }
    }

    /**
     * Same flow as startImageUpload, but the helper carries the OSS token and site, so finished
     * uploads are reported through the helper's ossCallback.
     */
    public void startOssImageUpload(String obj_id, boolean show_sample, String site, int max_upload, int width, int height, OssToken token, ImgUploadHelper.OssUploadCallback callback) {
        this.imgUploadHelper = new ImgUploadHelper(this, obj_id, site, width, height, token, callback);
        final int cameraId = getCameraId();
        if (cameraId == -1) {
            Intent intent = new Intent(this, ImageSelectorActivity.class);
            if(max_upload>0){
                intent.putExtra("max_select_count", max_upload);
            }
            intent.putExtra("request_code", 300);
            intent.putExtra("add_watermask", true);
            startActivity(intent);
        } else {
            PermissionUtil.requestPermission(SimpleWebViewActivity.this, new PermissionUtil.GrantedCallback() {
                @Override
                public void action() {
                    Intent intent = new Intent(SimpleWebViewActivity.this, CameraActivity.class);
                    intent.putExtra("cameraId", cameraId);
                    if(max_upload>0){
                        intent.putExtra("max_select_count", max_upload);
                    }
                    intent.putExtra("show_sample", show_sample);
                    intent.putExtra("request_code", 300);
                    intent.putExtra("add_watermask", true);
                    startActivity(intent);
                }
            }, Manifest.permission.CAMERA);
        }
    }

    /**
     * Uses the helper built with a mode string, which only chooses images and does not upload
     * them; the result reaches the caller through the helper's select callback.
     */
    private void startImageChoose(String obj_id, int max_upload, int width, int height, String mode, boolean first_frame, ImgUploadHelper.ImageSelectCallback callback) {
        this.imgUploadHelper = new ImgUploadHelper(this, obj_id, width, height, mode, callback);
        if (first_frame) {
            extractVideoCover(obj_id);
        } else {
            imgUploadHelper.pickImage(max_upload);
        }
    }

    /**
     * Takes the frame at time 0 of the stored video for objId, scales it to 40 percent (1280 by
     * 720 becomes 512 by 288), and saves it as a quality 80 JPEG in the cover file. It records
     * cover time 0 and passes the cover path to the helper as a single result. A missing frame or
     * a write error shows a toast and dispatches nothing.
     */
    private void extractVideoCover(String objId) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        File videoFile = HfxFileUtil.getVideoFile(this, objId);
        File coverFile = HfxFileUtil.getCoverFile(this, objId);
        mmr.setDataSource(videoFile.getAbsolutePath());
        Bitmap currentFrame = mmr.getFrameAtTime(0);
        try {
            // The retriever is released as soon as the frame is taken, since nothing else is read
            // from it.
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (currentFrame != null) {
            //创建操作图片用的matrix
            Matrix matrix = new Matrix();
            //缩放图片动作，0.4f为缩放比例
            matrix.postScale(0.4f, 0.4f);
            currentFrame = Bitmap.createBitmap(currentFrame, 0, 0, currentFrame.getWidth(), currentFrame.getHeight(), matrix, true);
            try {
                FileOutputStream out = new FileOutputStream(coverFile);
                currentFrame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                currentFrame.recycle();
            } catch (IOException e) {
                e.printStackTrace();
                toast("获取视频封面失败,请重新选择!");
                return;
            }
            HfxPreferenceUtil.saveVideoCoverTime(this, objId, 0);
            List<ImageSelectorActivity.Result> results = new ArrayList<>();
            ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
            result.path = coverFile.getAbsolutePath();
            results.add(result);
            imgUploadHelper.dispatchResults(results);
        } else {
            toast("获取视频封面失败,请重新选择!");
        }
    }

    /**
     * Results posted for request code 300 start the upload through the current helper, after the
     * progress dialog is shown. An empty list, no network or no helper drops the results silently,
     * and other codes are ignored.
     */
    @Override
    public void onImageSelectResult(ImageSelectResultEvent event) {
        switch (event.requestCode) {
            case 300:
                if (event.results != null && !event.results.isEmpty()) {
                    if (NetworkUtil.isNetworkAvailable(this)) {
                        if (imgUploadHelper != null) {

                            showUploadProgress();
                            subscribeUploadResults(imgUploadHelper.buildUploads(event.results));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Code 300 uploads the same way as onImageSelectResult; 400 hands a picker's list to the
     * helper without uploading; 700 turns the path the helper reads from the intent into a
     * one-item result. For 700, any result other than OK shows the cover failure toast, while for
     * 300 and 400 a non-OK result is ignored. Unknown codes go to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ImageSelectorActivity.Result> resultList = data.getParcelableArrayListExtra("result_list");
                    if (resultList != null && !resultList.isEmpty() && NetworkUtil.isNetworkAvailable(this)) {
                        if (imgUploadHelper != null) {
                            showUploadProgress();
                            subscribeUploadResults(imgUploadHelper.buildUploads(resultList));
                        }
                    }
                }
                break;
            case 400:
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<ImageSelectorActivity.Result> resultList = data.getParcelableArrayListExtra("result_list");
                    if (resultList != null && !resultList.isEmpty() && imgUploadHelper != null) {
                        imgUploadHelper.dispatchResults(resultList);
                    }
                }
                break;
            case 700:
                if (resultCode == Activity.RESULT_OK && imgUploadHelper != null) {
                    String url = imgUploadHelper.getPathFromIntent(data);
                    if (!TextUtils.isEmpty(url)) {
                        List<ImageSelectorActivity.Result> results = new ArrayList<>();
                        ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
                        result.path = url;
                        results.add(result);
                        imgUploadHelper.dispatchResults(results);
                    }
                } else {
                    toast("获取视频封面失败,请重新选择!");
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Wraps each path in a Result and uploads the list to fileUrl through the helper of the latest
     * request; paths must not be null. With no helper yet, only a toast is shown.
     */
    private void uploadImagePaths(String[] paths, String fileUrl) {
        if (imgUploadHelper != null) {
            List<ImageSelectorActivity.Result> resultList = new ArrayList<>();
            for (String path : paths) {
                ImageSelectorActivity.Result result = new ImageSelectorActivity.Result();
                result.path = path;
                resultList.add(result);
            }
            showUploadProgress();
            subscribeUploadResults(imgUploadHelper.buildUploads(fileUrl, resultList));
        } else {
            toast("未获取到图片路径");
        }
    }

    /**
     * Runs the upload on an io thread and handles each emitted result on the main thread. Code 0
     * updates the progress text, -2 reports a finished HTTP upload and -3 a finished OSS upload to
     * whichever callback the helper holds; other codes are ignored. The progress dialog is hidden
     * on completion or error. An UploadException whose message is need login starts the login
     * flow, and other failures show an error dialog.
     */
    private void subscribeUploadResults(Flowable<ImgUploadHelper.UploadResult> result) {
        disposable = result.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ImgUploadHelper.UploadResult>() {
                    @Override
                    public void accept(ImgUploadHelper.UploadResult result) throws Exception {
                        if (result.code == 0) {
                            updateUploadProgress(result.index, result.total, result.doneBytes, result.totalBytes);
                        } else if (result.code == -2 && imgUploadHelper != null && imgUploadHelper.httpCallback != null) {
                            imgUploadHelper.httpCallback.onUploaded(result.localPath, result.response.web_url, result.key, result.response.img_name, result.ossInfo.ossHost, result.ossInfo.ossBucket, result.ossInfo.ossObjectKey, result.ossInfo.ossPolicy);
                        } else if (result.code == -3 && imgUploadHelper != null && imgUploadHelper.ossCallback != null) {
                            imgUploadHelper.ossCallback.onUploaded(result.localPath, result.fileName, imgUploadHelper.site, result.key, result.ossInfo.ossHost, result.ossInfo.ossBucket, result.ossInfo.ossObjectKey,
                                    result.ossInfo.ossPolicy, result.ossInfo.width, result.ossInfo.height, result.ossInfo.fileSize);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable t) throws Exception {
                        t.printStackTrace();
                        hideUploadProgress();
                        if (t instanceof ImgUploadHelper.UploadException) {
                            if (t.getMessage().equals("need login")) {
                                toast("请先登录");
                                login();
                            } else {
                                showErrorDialog("上传失败：" + t.getMessage(), false);
                            }
                        } else {
                            showErrorDialog("上传失败", false);
                        }
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        hideUploadProgress();
                    }
                });
    }

    private void disposeUpload() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Tapping cancel disposes the current upload subscription; after disposal, the result, error
     * and completion handlers no longer run.
     */
    private void showUploadProgress() {
        showDeterminateProgress("正在上传", "", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                disposeUpload();
            }
        });
    }

    /**
     * The percent is computed in long arithmetic before narrowing, so 512000 of 2048000 bytes
     * gives 25. A zero total gives 0, and values outside 0 to 100 leave the display unchanged. The
     * index is zero-based, so index 0 of 3 is shown as the first of three.
     */
    private void updateUploadProgress(int i, int total, long doneBytes, long totalBytes) {
        int percent = totalBytes != 0 ? (int) (doneBytes * 100 / totalBytes) : 0;
        if (percent < 0 || percent > 100) {
            return;
        }
        updateDeterminateProgress("第" + (i + 1) + "张/共" + total + "张（" + Utils.formatLengthString(doneBytes) + "/" + Utils.formatLengthString(totalBytes) + "）", percent);
    }

    private void hideUploadProgress() {
        hideDeterminateProgress();
    }

    /**
     * Replies to the page that asked for logs. A non-null result becomes an uploadlog reply with
     * resultcode true and the file_path of each object entry. Otherwise, a non-empty error becomes
     * resultcode false with the reason. An event with neither is ignored, as is any event that
     * arrives before a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLogEvent(UploadLogUtil.LogEvent event) {
        if (logUploadFragment == null) {
            return;
        }
        if (event.result != null) {
            List<String> logs = new ArrayList<>();
            for (JsonElement json : event.result) {
                if (json instanceof JsonObject) {
                    JsonObject object = (JsonObject) json;
                    if (object.has("file_path")) {
                        logs.add(object.get("file_path").getAsString());
                    }
                }
            }
            Map<String, Object> params = new HashMap<>();
            params.put("command", "uploadlog");
            params.put("resultcode", true);
            params.put("logs", logs);
            logUploadFragment.verifyResult(new Gson().toJson(params));
        } else if (!TextUtils.isEmpty(event.error)) {
            Map<String, Object> params = new HashMap<>();
            params.put("command", "uploadlog");
            params.put("resultcode", false);
            params.put("reason", event.error);
            logUploadFragment.verifyResult(new Gson().toJson(params));
        }
    }

    /**
     * Returns true whenever a popup view is attached, and starts its slide-out animation. The view
     * is removed and the field cleared only when the animation ends, so a back press during the
     * exit animation restarts it and still counts as handled.
     */
    private boolean dismissAppPopup() {
        if (appPopupView != null) {
            final View popupFrame = appPopupView.findViewById(R.id.app_pop_frame);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.push_bottom_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
                    contentView.removeView(appPopupView);
                    appPopupView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            popupFrame.clearAnimation();
            popupFrame.startAnimation(animation);
            return true;
        } else {
            return false;
        }
    }


    //扫码动作
    private void handleScanResult(final String result) {
        // Routes scanned text by its shape. Text starting with 978 opens the book search with that
        // text as the query. Text containing _login| confirms a login token for a logged-in user.
        // A valid URL opens in the app if its host passes isAppHostUrl, or in another app after a
        // confirmation dialog. Anything else goes to the appscan page as an encoded qrcode
        // parameter.
        if (result.startsWith("978")) {
            Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), "com.valletix.jalrorix.book.SearchActivity");
            intent.putExtra("booktype", 0);
            intent.putExtra("query", result);
            intent.putExtra("type", 2);
            startActivity(intent);
        } else if (result.contains("_login|")) {
            if (Utils.isLogin(this)) {
                // Splits at the first bar: web_login|abc gives action web_login and token abc,
                // which are appended to the token_fire request.
                String action = result.substring(0, result.indexOf("|"));
                String token = result.substring(result.indexOf("|") + 1, result.length());
                String url = Utils.getBaseHttpsUrl(this) + "/auth/token_fire?action=" + action + "&token=" + token;
                ApiHandler.getBaseApi(this).commonJsonGet(url)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<JsonObject>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(JsonObject value) {
                                // A non-empty description from the server is shown as it is. Only
                                // when there is none does retcode decide between the success and
                                // failure toasts, and retcode must then be present.
                                String description = value.has("description") ? value.get("description").getAsString() : null;
                                if (!TextUtils.isEmpty(description)) {
                                    toast(description);
                                } else {
                                    String retcode = value.get("retcode").getAsString();
                                    if (TextUtils.equals("SUCC", retcode)) {
                                        toast("登录成功！");
                                    } else {
                                        toast("登录失败！");
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                toast("登录失败！");
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                toast("请先登录，再来扫描!");
            }
        } else if (FormatVerify.checkUrl(result)) {
            if (isAppHostUrl(result)) {
                WebViewUtil.openView(result);
            } else {
                // Cancel has no listener. Continue hands the URL to the system viewer and catches
                // the case where no app can open it.
                showDialog("提示", "该地址" + result + "不是云杉书城的地址，如果打开存在一定的风险。您确定要打开这个地址吗？", "取消", null, "继续", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(result));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            toast("没有安装浏览器，无法打开这个地址");
                            LoggerUtil.e("xyz 该设备没有安装浏览器，无法打开 e = " + e.toString());
                        }
                    }
                });
            }
        } else {
            // Uri.encode keeps arbitrary scanned text, such as spaces or ampersands, from breaking
            // the query string.
            String url = Utils.getBaseUrl(this) + "/app/appscan?qrcode=" + Uri.encode(result);
            Logger.i("xyz : result = " + result + "  url " + url);
            WebViewUtil.openView(url);
        }
    }

    /**
     * Compares the lower-cased host with the listed domain and accepts it as an exact match or as
     * a subdomain. The leading dot in the suffix check rejects hosts that only end in the same
     * letters. Null, empty or hostless input returns false.
     */
    private static boolean isAppHostUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("yunshan.example") || host.endsWith(".yunshan.example");
    }

    /**
     * Only the hideLoading broadcast name is acted on, by posting a HideLoading event; other
     * names, and messages without broadcast_name, are ignored.
     */
    protected void handleBroadcastAction(JsonObject json) {
        if (json.has("broadcast_name")) {
            String name = json.get("broadcast_name").getAsString();
            if (TextUtils.equals("hideLoading", name)) {
                EventBus.getDefault().post(new HideLoading());
            }
        }
    }

    /**
     * Fetches the rules on an io thread and stores them from that thread without switching to the
     * main thread; a failure is only logged.
     */
    private void loadPwdRules() {
        ApiHandler.getBaseApi().requsetPwdInfo()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {
                        savePwdControl(jsonObject);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        logError(throwable);
                    }
                });
    }

    /**
     * Stores the rule length and message only when retcode is SUCC. In that case, pwd_control with
     * its length and message keys must be present.
     */
    private void savePwdControl(JsonObject jsonObject) throws Exception {
        String retcode = jsonObject.get("retcode").getAsString();
        if (TextUtils.equals(retcode, "SUCC")) {
            JsonObject secure_control = jsonObject.get("pwd_control").getAsJsonObject();
            int pwd_length = secure_control.get("length").getAsInt();
            String pwd_messgae = secure_control.get("message").getAsString();
            PreferenceUtil.setSharePref(this, "pwd_length", pwd_length);
            PreferenceUtil.setSharePref(this, "pwd_message", pwd_messgae);
            Logger.d("保存密码提示信息");
        }
    }

    private static void logError(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered. It acts only
     * when the top activity is BaseWebViewActivity. The first time, it shows the privacy dialog;
     * after that, it goes straight to the SYOnkeyLogin route with the redirect.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void showWarnLoginEvent(RedirectInfo event) {
        if (AppConfig.isTopActivity(this, BaseWebViewActivity.class.getName())) {
            if (PreferenceUtil.getSharePref(this, "first_login_warning", true)) {
                showLoginWarningDialog(event.redirect);
            } else {
                ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withString("redirect", event.redirect).navigation();
            }
        }
    }

    /**
     * 登录前的隐私政策对话框
     */
    private void showLoginWarningDialog(final String redirect) {
        // Unlike the dialog shown from onOpenLogin, declining here refreshes the page, and
        // agreeing writes the preference before opening the login route with the redirect.
        // onNegativeClick needs webViewFragment to be set.
        CommonDialog dialog = new CommonDialog(this);
        dialog.setSpannedMessage(Html.fromHtml("欢迎来到小树书屋<br>&emsp 为了更透明的呈现小树书屋收集和使用您的个人信息的情况，以及您享有的个人信息控制权，我们根据最新法律要求以及业务实际情况发布了小树书屋<font color='#00b9ff'>《用户协议以及隐私政策》</font>特向您推送提示，请您仔细阅读并充分理解相关条款，如您同意本隐私政策内容，请点击“同意”开始使用我们的产品与服务。<br>&emsp 小树书屋将按照法律法规要求，采取相应的安全保护措施，尽全力保护您的个人信息安全。"))
                .setTitleText("声明")
                .setPositiveText("同意")
                .setNegativeText("不同意")
                .setListener(new CommonDialog.ButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        dialog.dismiss();
                        PreferenceUtil.setSharePref(SimpleWebViewActivity.this, "first_login_warning", false);
                        ARouter.getInstance().build("/jalrorix/SYOnkeyLogin").withString("redirect", redirect).navigation();
                    }

                    @Override
                    public void onNegativeClick() {
                        dialog.dismiss();
                        webViewFragment.refresh(true);
                    }

                    @Override
                    public void onMessageClick() {
                        openView(AppConfig.getPolicyUrl());
                    }
                })
                .show();
    }


    /**
     * resultStatus is the WeChat errCode as text, Alipay's parsed status, or 9999 when WeChat is
     * not installed. Every caller in this class passes null for backUrl.
     */
    public interface PayCallback {
        void onPayResult(String resultStatus, String otherMsg,String backUrl);
    }

    public interface AuthCallback {
        void onAuthResult(String result);
    }

    /**
     * onLocationReceived can fire twice for one request, first with cached data and then with live
     * data. onLocationFailed fires only when permission is refused.
     */
    public interface LocationCallback {
        void onLocationFailed();

        void onLocationReceived(LocationInfo location);
    }

    /**
     * Runs one Alipay payment per instance. The result fields are set in the background step and
     * read in onPostExecute; they start as 9999 and an empty memo.
     */
    private static class AliPayTask extends WeakAsyncTask {
        private String resultStatus = "9999";
        private String resultMemo = "";

        AliPayTask(SimpleWebViewActivity activity) {
            super(activity);
        }

        @Override
        protected Object doInBackground(Object activity, Object[] args) {
            return payInBackground((SimpleWebViewActivity) activity, (String[]) args);
        }

        @Override
        protected void onPostExecute(Object activity, Object result) {
            onPayFinished((SimpleWebViewActivity) activity, (Void) result);
        }

        /**
         * PayTask.pay blocks until the payment flow ends, which is why it runs on the pool thread.
         * Its raw result string is parsed by PayResult.
         */
        protected Void payInBackground(SimpleWebViewActivity activity, String... args) {
            String orderInfo = args[0];
            PayTask alipay = new PayTask(activity);
            //调用支付接口，获取支付结果
            String result = alipay.pay(orderInfo, true);
            PayResult payResult = new PayResult(result);
            Logger.d("SimpleWebViewActivity", "payResult=" + payResult);
            resultStatus = payResult.getResultStatus();
            resultMemo = payResult.getMemo();
            return null;
        }

        /**
         * Skips the callback when the activity is null or finishing, so a payment that ends after
         * the screen closed is not reported.
         */
        protected void onPayFinished(SimpleWebViewActivity activity, Void result) {
            if (activity != null && !activity.isFinishing() && activity.aliPayCallback != null) {
                activity.aliPayCallback.onPayResult(resultStatus, resultMemo, null);
            }
        }
    }

    /**
     * Receives the local broadcasts registered in onCreate. A pay result passes errCode as text,
     * or -1 when the extra is missing, and goes to the stored pay callback each time. An auth
     * result is delivered once, and the auth callback is then cleared, so a repeated broadcast is
     * ignored.
     */
    private BroadcastReceiver wxResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("jalrorix.action.wx_pay_result")) {
                int resultCode = intent.getIntExtra("errCode", -1);
                String resultMessage = intent.getStringExtra("errStr");
                if (weChatPayCallback != null) {
                    weChatPayCallback.onPayResult(String.valueOf(resultCode), resultMessage,null);
                }
            } else if (action.equals("jalrorix.action.wx_auth_result")) {
                String code = intent.getStringExtra("code");
                if (weChatAuthCallback != null) {
                    weChatAuthCallback.onAuthResult(code);
                    weChatAuthCallback = null;
                }
            }
        }
    };


}
