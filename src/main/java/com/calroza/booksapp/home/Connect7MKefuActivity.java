/*
 * Opens a customer-service chat session through the SDK helper and finishes itself once the chat
 * screen takes over. onCreate reads the chat parameters from the launching intent and fills in
 * defaults. It then tells the helper to quit and requests storage, phone-state, audio and camera
 * permissions, with onPermissionGranted as the callback. initMi7Kefu needs a stored token and a
 * network connection. It shows a progress dialog guarded by a 15-second timeout, initialises the
 * helper and hands it a settings bundle. The activity closes when the helper reports its jump to
 * the chat screen, when the timeout fires, or when a check fails.
 */
package com.calroza.booksapp.home;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calroza.booksapp.R;
import com.calroza.booksapp.util.LocalPageSettings;
import com.m7.imkfsdk.KfStartHelper;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.annotation.NoSlideAnim;
import com.jalrorix.commonlib.model.AppType;
import com.jalrorix.commonlib.model.OrderMessageEntity;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.NetworkUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

import java.util.concurrent.TimeUnit;

@Route(path = "/namibox/connect7MKefu")
@NoSlideAnim
public class Connect7MKefuActivity extends AbsFunctionActivity {

    String scene;
    String phoneNum;
    String orderUrl;
    String errorMessage;
    String robotMessage;
    boolean sendLog;
    boolean directTransfer;
    OrderMessageEntity kefuOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // KitKat only gets a translucent status bar. Lollipop and later lay content out behind a
        // transparent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        scene = intent.getStringExtra("scene");
        phoneNum = intent.getStringExtra("phoneNum");
        orderUrl = intent.getStringExtra("order_url");
        // Missing scene, phone number and order URL get defaults, so these three never reach the
        // settings bundle as null. The robot message is not defaulted and may still be null.
        if (TextUtils.isEmpty(scene)) {
            scene = "user";
        }
        if (TextUtils.isEmpty(phoneNum)) {
            phoneNum = "";
        }
        if (TextUtils.isEmpty(orderUrl)){
            orderUrl="";
        }
        errorMessage=intent.getStringExtra("error_message");
        robotMessage = intent.getStringExtra("robot_message");
        directTransfer=intent.getBooleanExtra("directTransferKefu",false);
        sendLog=intent.getBooleanExtra("sendLog",false);
        // kefuOrder stays null when the extra is absent, and initMi7Kefu then leaves it out of the
        // bundle.
        if (intent.getSerializableExtra("kefu_order") != null){
            kefuOrder = (OrderMessageEntity) intent.getSerializableExtra("kefu_order");
        }

        // The helper is told to quit before permissions are requested, so the init and start that
        // follow run after it.
        KfStartHelper.getInstance().quitSdk();
        requestPermissions();
    }

    private void requestPermissions() {
        PermissionUtil.requestPermissionFirst(this, this::onPermissionGranted, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    private void onPermissionGranted() {
        Logger.i("Connect7MKefuActivity", "读权限申请成功");
        startKefu();
    }

    protected void startKefu(){
        initMi7Kefu(scene, phoneNum,kefuOrder,robotMessage, orderUrl,null,directTransfer,sendLog);
    }

    /**
     * Returns false when it closes early and true once the bundle has been handed to the helper.
     */
    private boolean initMi7Kefu(String scene, String phoneNum, OrderMessageEntity kefuOrder, String robotMessage, String orderUrl,String errorMessage,boolean directTransfer,boolean sendLog) {
        final String userId = Utils.getLoginUserId(this);
        final String token = LocalPageSettings.getToken(this, userId);
        if (TextUtils.isEmpty(token)) {
            // The activity is finished before the login screen is opened, so it is not left behind
            // under it.
            closeActivity();
            login();
            return false;
        }
        if (NetworkUtil.isNetworkConnected(this)) {
            startTimeoutTimer();
            String nick = PreferenceUtil.getNickName(this, userId);
            // With no saved nickname the user id is used as the display name, so user id 123 gives
            // the prefix followed by 123.
            if (TextUtils.isEmpty(nick)) {
                nick = userId;
            }
            KfStartHelper client = KfStartHelper.getInstance();
            client.init(this, "KF_ACCESS_ID_PLACEHOLDER", "米盒_" + nick, "MiBox_" + userId);
            client.setAppType(AppType.PICURE_STROE);

            // When the helper switches to its chat screen this activity closes. The isFinishing
            // check skips the close if the timeout has already finished it.
            KfStartHelper.Callbacks infos = new KfStartHelper.Callbacks() {
                @Override
                public void onJumpChatActivity() {
                    if (!isFinishing()) {
                        closeActivity();
                    }
                }
            };
            infos.bundle = new Bundle();
            infos.bundle.putString("userId", "");
            infos.bundle.putString("kefu_group", "");
            infos.bundle.putString("kefu_group_const", "");

            infos.bundle.putString("kefu_robotmessage",robotMessage);
            infos.bundle.putString("kefu_orderurl",orderUrl);
            infos.bundle.putString("kefu_phonenum",phoneNum);
            infos.bundle.putBoolean("kefu_transferkefu",directTransfer);
            infos.bundle.putBoolean("kefu_showlog",sendLog);
            if (kefuOrder!=null){
                infos.bundle.putSerializable("kefu_order", kefuOrder);
            }

            // Both branches receive the same callback and bundle; the helper's own SDK flag
            // decides which entry point is used.
            if (KfStartHelper.getInstance().getIsKFSDK()) {
                KfStartHelper.getInstance().getIsGoSchedule(infos);
            } else {
                KfStartHelper.getInstance().startKFService(infos);
            }
        } else {
            toast(getString(R.string.notnetwork));
            closeActivity();
            return false;
        }
        return true;
    }

    protected void closeActivity() {
        hideProgress();
        finish();
    }

    /**
     * A single tick fires 15 seconds after the progress dialog appears. It is filtered on a new
     * thread and handled on the main thread.
     */
    private void startTimeoutTimer() {
        showProgress("与客服连线中,请稍候...");
        io.reactivex.Observable.timer(15, TimeUnit.SECONDS)
                .filter(this::shouldTimeout)
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onTimeout)
                .isDisposed();
    }

    /**
     * A tick counts as a timeout only while the activity is still alive and the loading dialog is
     * still visible. If the chat screen already opened and the activity is finishing, the tick is
     * dropped.
     */
    private boolean shouldTimeout(Long aLong) {
        return !isFinishing() && getLoadingDialog() != null && getLoadingDialog().isVisible();
    }

    private void onTimeout(Long aLong) throws Exception {
        toast("连线超时，请重试");
        closeActivity();
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is hidden before super.onDestroy so it does not outlive the
        // activity's window.
        hideProgress();
        super.onDestroy();
    }
}
