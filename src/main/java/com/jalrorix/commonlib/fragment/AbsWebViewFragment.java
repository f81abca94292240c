/*
 * Shows one web page and connects it to the host screen's CommonListener. The setters are read
 * only when onCreateView builds the view, so a fragment is configured before it is shown.
 * onCreateView builds an optional title bar over the WebView with a progress overlay, attaches the
 * JsBridge, registers for EventBus and loads either the HTML text or the url. Page messages go
 * from JsBridge to the main thread, then through handleJsonMessage to dispatch, and any string
 * answer returns through doSendMessage. A message sent while there is no WebView waits in
 * pendingMessage until the next page load finishes. onDestroyView undoes the registration and
 * drops the WebView.
 */
package com.jalrorix.commonlib.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.event.MessageEvent;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Collections;
import java.util.HashMap;

/**
 * One web page (a url, or an HTML text) in a CustomWebView. The page sends its commands as one
 * JSON message {"command": name, ...} to window.jalrorix.postMessage(json); each goes to the host
 * screen's CommonListener under the listener method of the same name (the table in dispatch), and a
 * value that the method returns goes back to the page. The app answers the page by calling its
 * onAppMessage(json).
 */
public class AbsWebViewFragment extends AbsFragment {
    /** Mode bit: a title bar with back and the page's title (a page without it fills the screen). */
    public static final int MODE_TITLE_BAR = 0x1;
    /** Mode bit: a transparent page, for a card over another screen. */
    public static final int MODE_TRANSPARENT = 0x2;

    /**
     * A bit set of MODE_TITLE_BAR and MODE_TRANSPARENT: 0x3 gives a title bar over a transparent
     * page, and 0 a bare full-size page.
     */
    private int mode;
    /**
     * Loaded when the view is created, unless htmlString is set, and loaded again by
     * refresh(true).
     */
    private String originUrl;
    /**
     * When not null, this wins over originUrl and is loaded with no base URL.
     */
    private String htmlString;
    /**
     * The key refreshView matches with TextUtils.equals, so a null name matches only a null
     * request.
     */
    private String viewName;
    private String parentViewName;
    /**
     * Sent as the Referer header on the first load of originUrl only; refresh and refreshView load
     * without it.
     */
    private String referer;
    private boolean needCapture;
    private boolean loadingEnabled = true;
    /**
     * Null before onCreateView and after onDestroyView; doSendMessage and refreshView test for
     * that.
     */
    private CustomWebView webView;
    // a message sent before the WebView was there (the first "resume"): the loaded page hears it
    private String pendingMessage;
    /**
     * Bound to the main looper, so JsBridge calls, which WebView makes on its own background
     * thread, are handled on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Takes effect only if set before onCreateView, the only place that reads the title-bar and
     * transparency bits.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setOriginUrl(String url) {
        originUrl = url;
    }

    public void setHtmlString(String html) {
        htmlString = html;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    public String getViewName() {
        return viewName;
    }

    public void setParentViewName(String parentViewName) {
        this.parentViewName = parentViewName;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /** A page that is captured whole draws all of itself, not only what is on screen. */
    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }

    /** Whether a progress bar shows until the page has loaded. */
    public void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
    }

    /**
     * Null before the view is built and after it is destroyed.
     */
    public View getContentView() {
        return webView;
    }

    /**
     * True exactly when the title bar is shown, because that layout sets a white background behind
     * the status bar.
     */
    public boolean shouldDisplayDarkStatusBar() {
        return (mode & MODE_TITLE_BAR) != 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This is a static WebView switch that affects WebViews created after it, so it must run
        // before the WebView is made below.
        if (needCapture) {
            WebView.enableSlowWholeDocumentDraw();
        }
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Made even without a title bar, so onReceivedTitle always has a view to write to; it is
        // simply never added to the layout then.
        final TextView titleView = new TextView(getContext());
        if ((mode & MODE_TITLE_BAR) != 0) {
            root.setBackgroundColor(Color.WHITE);
            LinearLayout titleBar = new LinearLayout(getContext());
            TextView back = new TextView(getContext());
            back.setText("返回");
            back.setPadding(30, 0, 30, 0);
            back.setGravity(Gravity.CENTER);
            back.setOnClickListener(v -> onBackControl());
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setTextSize(17);
            titleView.setTextColor(Color.BLACK);
            titleBar.addView(back, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            titleBar.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The bar is 48 dp high: at a density of 2.0 that is 96 pixels.
            root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density)));
        }
        FrameLayout frame = new FrameLayout(getContext());
        webView = new CustomWebView(getContext());
        frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ProgressBar loading = new ProgressBar(getContext());
        // With loading disabled the bar is GONE from the start, and onPageFinished only hides it
        // again.
        loading.setVisibility(loadingEnabled ? View.VISIBLE : View.GONE);
        frame.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Height 0 with weight 1 makes the frame take all the height left under the title bar, or
        // the whole height without one.
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        if ((mode & MODE_TRANSPARENT) != 0) {
            webView.setBackgroundColor(Color.TRANSPARENT);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.GONE);
                // The held message is sent only after a load finishes, so it reaches the loaded
                // page; clearing it keeps later loads from repeating it.
                if (pendingMessage != null) {
                    doSendMessage(pendingMessage);
                    pendingMessage = null;
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleView.setText(title);
            }
        });
        // The page reaches the bridge as window.jalrorix; only methods marked @JavascriptInterface
        // are callable from it.
        webView.addJavascriptInterface(new JsBridge(), "jalrorix");
        // Paired with the unregister in onDestroyView, so only a fragment that has a view gets
        // MessageEvents.
        EventBus.getDefault().register(this);
        if (htmlString != null) {
            // With a null base URL, relative links in the HTML have no base to resolve against.
            webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
        } else if (!TextUtils.isEmpty(originUrl)) {
            // The header map is empty when there is no referer. With neither htmlString nor a url,
            // the WebView stays blank.
            webView.loadUrl(originUrl, TextUtils.isEmpty(referer) ? Collections.<String, String>emptyMap() : Collections.singletonMap("Referer", referer));
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before destroy keeps events from reaching a destroyed WebView; the null
        // afterwards makes later sends wait in pendingMessage.
        EventBus.getDefault().unregister(this);
        webView.destroy();
        webView = null;
        super.onDestroyView();
    }

    /**
     * What the page calls; the message is handled on the main thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void postMessage(final String json) {
            // Posting keeps the messages in the order the page sent them and runs each on the main
            // thread, where view and fragment calls are allowed.
            handler.post(() -> handleJsonMessage(json));
        }
    }

    @Override
    public void handleJsonMessage(String json) {
        // The host must be an AbsFunctionActivity. The listener is fetched before the try, so the
        // catch block can report errors to it.
        CommonListener listener = ((AbsFunctionActivity) getActivity()).getCommonListener();
        try {
            // The message is read twice: as a JsonObject for methods that take the raw message,
            // and as a Cmd for the typed fields. Input that is not a JSON object makes
            // getAsJsonObject throw, which lands in the catch.
            JsonObject message = JsonParser.parseString(json).getAsJsonObject();
            Cmd cmd = new Gson().fromJson(message, Cmd.class);
            // A message without "command" gives a null name, and a switch on a null String throws
            // NullPointerException, so it also ends in onMsgError. For example
            // {"command":"getBooks"} sends back what getBooks returned.
            String answer = dispatch(listener, cmd.command, message, cmd);
            if (answer != null) {
                doSendMessage(answer);
            }
        } catch (Exception e) {
            // a message that is not JSON, names no known command or lacks a field the command reads
            listener.onMsgError(e);
        }
    }

    @Override
    public void doSendMessage(String json) {
        if (webView != null) {
            // The text is placed as is inside onAppMessage(...), so it must be a JSON text or
            // another script expression; null becomes onAppMessage(null).
            webView.evaluateJavascript("onAppMessage(" + json + ")", null);
        } else {
            // There is only one slot: a second send before the WebView exists replaces the first.
            pendingMessage = json;
        }
    }

    /** What the app tells every open page (a login, for one). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // event.viewName is not checked, so every fragment that has a view passes each event on to
        // its page.
        doSendMessage(event.json);
    }

    /** Tells the page that it is shown ("resume") or hidden ("pause"). */
    public void postViewState(String state) {
        // For example, postViewState("resume") sends {"command":"viewstate","state":"resume"}; the
        // key order of a HashMap is not fixed.
        HashMap<String, Object> message = new HashMap<>();
        message.put("command", "viewstate");
        message.put("state", state);
        doSendMessage(message);
    }

    /** The back key: the host decides whether the page goes back or the screen closes. */
    public void onBackControl() {
        ((AbsFunctionActivity) getActivity()).getCommonListener().onBackControl();
    }

    /** Loads the page again; fromStart loads the url it was opened with. */
    public void refresh(boolean fromStart) {
        // An empty originUrl falls back to reload() even when fromStart is true.
        if (fromStart && !TextUtils.isEmpty(originUrl)) {
            webView.loadUrl(originUrl);
        } else {
            webView.reload();
        }
    }

    /** The page of that view name loads url, or again when url is empty. */
    public void refreshView(String viewName, String url) {
        // Any other view name is ignored, so a caller can pass the same request to every fragment
        // and only the matching page acts on it.
        if (webView != null && TextUtils.equals(viewName, this.viewName)) {
            if (TextUtils.isEmpty(url)) {
                webView.reload();
            } else {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * A missing key or a JSON null gives null, and a number gives its text (30 gives "30"); an
     * object value makes getAsString throw, which ends in onMsgError.
     */
    private static String str(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The commands: each name calls the listener method of that name; a method's answer goes back
     * to the page. "closeSelf" closes the page.
     */
    private String dispatch(CommonListener listener, String command, JsonObject json, Cmd cmd) {
        // Only onStartRecord, onCheckDownloadResource, getSystemInfo, getBooks, onQueryCsMsg,
        // checkPay, queryStudyState, onGetGroupUnread and hasDefaultMenu return an answer; a null
        // answer sends nothing. Each of the other cases returns null, so nothing goes back to the
        // page.
        switch (command) {
            // Closing goes through the host's CloseViewListener, not the CommonListener.
            case "closeSelf": closeViewListener.closeSelf(); return null;
            case "getDeviceNetInfo": listener.getDeviceNetInfo(this); return null;
            case "showTips": listener.showTips(this, json); return null;
            case "alertMember": listener.alertMember(this, json); return null;
            case "alertMemberWebView": listener.alertMemberWebView(this, json); return null;
            case "showAlert": listener.showAlert(this, json); return null;
            // The platform comes from the typed Cmd field, and the raw message is passed along
            // with it.
            case "onShowShare": listener.onShowShare(this, cmd.platform, json); return null;
            case "onAlipayShare": listener.onAlipayShare(this, json); return null;
            case "onWXPay": listener.onWXPay(this, cmd); return null;
            case "onWXAuth": listener.onWXAuth(this, cmd); return null;
            case "onAliPay": listener.onAliPay(this, cmd); return null;
            case "onUnionPay": listener.onUnionPay(this, json); return null;
            case "onHuaweichnPay": listener.onHuaweichnPay(this, json); return null;
            case "hwPayReq": listener.hwPayReq(this, json); return null;
            case "refreshUser": listener.refreshUser(this, json); return null;
            case "onShowTab": listener.onShowTab(this, cmd.name); return null;
            case "scanQrCode": listener.scanQrCode(this, json); return null;
            case "saveImg": listener.saveImg(this, json); return null;
            case "onSetPushTag": listener.onSetPushTag(cmd); return null;
            case "onPlaySound": listener.onPlaySound(cmd); return null;
            case "onPhotoView": listener.onPhotoView(cmd); return null;
            case "onPlayAudio": listener.onPlayAudio(this, cmd); return null;
            case "onVideoPlay": listener.onVideoPlay(this, json); return null;
            case "onStartUpload": listener.onStartUpload(cmd); return null;
            case "onDownload": listener.onDownload(this, cmd); return null;
            case "onStartMediaDownload": listener.onStartMediaDownload(cmd); return null;
            case "onDownloadApp": listener.onDownloadApp(cmd); return null;
            case "onOpenAudioScore": listener.onOpenAudioScore(cmd); return null;
            case "onWorksUpload": listener.onWorksUpload(this, cmd); return null;
            case "onChooseImage": listener.onChooseImage(this, cmd); return null;
            case "onOpenReply": listener.onOpenReply(this, json); return null;
            case "onStartRecord": return listener.onStartRecord(this, cmd);
            case "onEndRecord": listener.onEndRecord(); return null;
            case "onCheckDownloadResource": return listener.onCheckDownloadResource(cmd);
            case "onAudioScoreInit": listener.onAudioScoreInit(this, cmd); return null;
            case "onAudioScoreUpload": listener.onAudioScoreUpload(this, cmd); return null;
            // Both values go through str, so a missing text or timeout arrives as null.
            case "onStartAudioScore": listener.onStartAudioScore(str(json, "text"), str(json, "timeout")); return null;
            case "onStopAudioScore": listener.onStopAudioScore(); return null;
            case "onCancelAudioScore": listener.onCancelAudioScore(); return null;
            case "onGoToPc": listener.onGoToPc(this); return null;
            case "onOpenNative": listener.onOpenNative(json); return null;
            case "onOpenView": listener.onOpenView(json, str(json, "base_url"), str(json, "folder_name")); return null;
            case "onOpenVocab": listener.onOpenVocab(str(json, "component_id"), str(json, "web_id"), str(json, "data")); return null;
            case "onCheckVocab": listener.onCheckVocab(str(json, "component_id"), str(json, "web_id"), str(json, "data")); return null;
            case "onPausePackage": listener.onPausePackage(this, cmd); return null;
            case "onOpenPackage": listener.onOpenPackage(this, cmd); return null;
            case "onModifyWork": listener.onModifyWork(cmd); return null;
            case "onCommitWork": listener.onCommitWork(); return null;
            case "onPlayOperate": listener.onPlayOperate(cmd); return null;
            case "onPlayBgMusic": listener.onPlayBgMusic(cmd); return null;
            case "onControlBgMusic": listener.onControlBgMusic(cmd); return null;
            case "onRegToken": listener.onRegToken(); return null;
            case "appLogin": listener.appLogin(); return null;
            case "refreshStore": listener.refreshStore(); return null;
            case "onRefreshBookToken": listener.onRefreshBookToken(); return null;
            case "onEnterClass": listener.onEnterClass(json); return null;
            case "onVerifyExercise": listener.onVerifyExercise(json); return null;
            case "onExerciseReview": listener.onExerciseReview(json); return null;
            case "onReviewClass": listener.onReviewClass(json); return null;
            case "onClassSchedule": listener.onClassSchedule(json); return null;
            case "onOpenPk": listener.onOpenPk(this, json); return null;
            case "broadcastAction": listener.broadcastAction(this, json); return null;
            case "onCheckFace": listener.onCheckFace(json); return null;
            case "getSystemInfo": return listener.getSystemInfo();
            case "getBooks": return listener.getBooks();
            case "onAddBook": listener.onAddBook(cmd.bookitems); return null;
            case "onQueryCsMsg": return listener.onQueryCsMsg();
            case "onLoginIM": listener.onLoginIM(); return null;
            case "onOpenChangePwd": listener.onOpenChangePwd(); return null;
            case "modifyPhoneNumber": listener.modifyPhoneNumber(this, json); return null;
            case "openSettingView": listener.openSettingView(); return null;
            case "onOpenScanner": listener.onOpenScanner(this); return null;
            case "openDeviceSetting": listener.openDeviceSetting(); return null;
            case "onAppPopup": listener.onAppPopup(json); return null;
            case "onAppSign": listener.onAppSign(); return null;
            case "onOpenUrl": listener.onOpenUrl(cmd.url); return null;
            case "coinTip": listener.coinTip(json); return null;
            case "onSetTabRead": listener.onSetTabRead(json); return null;
            case "onOpenOfflineCache": listener.onOpenOfflineCache(); return null;
            case "onCmccVertify": listener.onCmccVertify(this, cmd); return null;
            case "onGeyanVertify": listener.onGeyanVertify(this, cmd); return null;
            case "checkAllPay": listener.checkAllPay(this); return null;
            case "onDelImFriend": listener.onDelImFriend(cmd.user_id); return null;
            case "beginApplication": listener.beginApplication(json); return null;
            case "queryToken": listener.queryToken(this); return null;
            case "onUpdateContact": listener.onUpdateContact(this); return null;
            case "checkPay": return listener.checkPay();
            case "queryStudyState": return listener.queryStudyState();
            case "onOpenBindPhone": listener.onOpenBindPhone(); return null;
            case "onOpenGiftTake": listener.onOpenGiftTake(json); return null;
            case "onShowNotification": listener.onShowNotification(cmd); return null;
            case "onCancelNotification": listener.onCancelNotification(cmd); return null;
            // This is the same call as the title bar's back button.
            case "onBackControl": listener.onBackControl(); return null;
            case "onAppBookDownload": listener.onAppBookDownload(cmd.bookid); return null;
            case "onAppUpdate": listener.onAppUpdate(); return null;
            case "refreshMain": listener.refreshMain(this, json); return null;
            case "onGetGroupUnread": return listener.onGetGroupUnread(cmd.group_id);
            case "onReportDnsInfo": listener.onReportDnsInfo(this); return null;
            case "onDetectDevice": listener.onDetectDevice(); return null;
            case "openOttLancher": listener.openOttLancher(); return null;
            // The WebView itself is handed over, which is why a page that is captured whole needs
            // setNeedCapture before its view is made.
            case "onScreenShot": listener.onScreenShot(webView, json); return null;
            case "onJumpTool": listener.onJumpTool(json); return null;
            case "onOpenChineseTest": listener.onOpenChineseTest(cmd); return null;
            case "onJumpLanmu": listener.onJumpLanmu(json); return null;
            case "openPictureBook": listener.openPictureBook(json); return null;
            case "openMainBook": listener.openMainBook(); return null;
            case "openMiniProgram": listener.openMiniProgram(json); return null;
            case "onGetLocation": listener.onGetLocation(this); return null;
            case "onOpenChangePhone": listener.onOpenChangePhone(); return null;
            case "onPaySuccess": listener.onPaySuccess(cmd); return null;
            case "onLoginStatus": listener.onLoginStatus(json); return null;
            // The boolean goes back as the script literal true or false, because doSendMessage
            // places it as is.
            case "hasDefaultMenu": return String.valueOf(listener.hasDefaultMenu(cmd.url));
            case "onRefreshHtml": listener.onRefreshHtml(); return null;
            case "onOpenMain": listener.onOpenMain(this, json); return null;
            case "onAppAction": listener.onAppAction(cmd, json); return null;
            case "onBookRefresh": listener.onBookRefresh(); return null;
            case "onSign": listener.onSign(json); return null;
            case "onUploadImage": listener.onUploadImage(this, cmd); return null;
            case "onUploadLog": listener.onUploadLog(this); return null;
            case "onOpenLogin": listener.onOpenLogin(); return null;
            default:
                // The exception is caught in handleJsonMessage and reported through onMsgError,
                // and nothing is sent to the page.
                throw new IllegalArgumentException("unknown command: " + command);
        }
    }
}
