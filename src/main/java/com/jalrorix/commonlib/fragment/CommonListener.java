/*
 * Declares one callback surface through which requests are handed to an implementation. Inputs
 * come in a few shapes: a Gson JsonObject payload, a Cmd wrapper, plain strings, or nothing, and
 * many methods also receive an AbsFragment. Most methods return void, so any reply must travel
 * through the fragment or another channel. A handful return a String and one returns a boolean, as
 * synchronous answers. SimpleCommonListener gives a do-nothing body for each method, so extending
 * it means overriding only what is needed.
 */
package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;

import java.util.HashMap;
import java.util.List;

/**
 * Adding a method here forces every concrete implementor, including SimpleCommonListener, to add a
 * body too, or it stops compiling.
 */
public interface CommonListener {
    /**
     * Despite the get prefix this returns void, so any result has to reach the caller through the
     * fragment passed in or some other channel.
     */
    void getDeviceNetInfo(AbsFragment fragment);

    /**
     * 弹出信息提示框
     */
    void showTips(AbsFragment fragment, JsonObject data);

    /**
     * 弹出成员
     */
    void alertMember(AbsFragment fragment, JsonObject data);

    /**
     * 弹出成员
     */
    void alertMemberWebView(AbsFragment fragment, JsonObject data);

    /**
     * 弹出信息提示框
     */
    void showAlert(AbsFragment fragment, JsonObject data);

    /**
     * 显示分享框
     */
    void onShowShare(AbsFragment fragment, String platform, JsonObject data);

    /**
     * 支付宝分享
     */
    void onAlipayShare(AbsFragment fragment, JsonObject data);

    /**
     * 微信支付
     */
    void onWXPay(AbsFragment fragment, Cmd cmd);

    /**
     * 微信授权
     */
    void onWXAuth(AbsFragment fragment, Cmd cmd);

    /**
     * 支付宝支付
     */
    void onAliPay(AbsFragment fragment, Cmd cmd);

    /**
     * 银联支付
     */
    void onUnionPay(AbsFragment fragment, JsonObject data);

    /**
     * Takes a raw JsonObject, where onWXPay and onAliPay above take a Cmd; hwPayReq below has the
     * same shape.
     */
    void onHuaweichnPay(AbsFragment fragment, JsonObject data);

    void hwPayReq(AbsFragment fragment, JsonObject data);

    /**
     * 刷新用户
     */
    void refreshUser(AbsFragment fragment, JsonObject data);

    /**
     * 展示选项卡
     */
    void onShowTab(AbsFragment fragment, String name);

    /**
     * 扫描二维码
     */
    void scanQrCode(AbsFragment fragment, JsonObject data);

    /**
     * 保存图片
     */
    void saveImg(AbsFragment fragment, JsonObject data);

    /**
     * 设置推送标签
     */
    void onSetPushTag(Cmd cmd);

    /**
     * 播放声音
     */
    void onPlaySound(Cmd cmd);

    /**
     * 图片浏览
     */
    void onPhotoView(Cmd cmd);

    /**
     * 播放音频
     */
    void onPlayAudio(AbsFragment fragment, Cmd cmd);

    /**
     * 视频播放
     */
    void onVideoPlay(AbsFragment fragment, JsonObject data);

    /**
     * 上传
     */
    void onStartUpload(Cmd cmd);

    /**
     * 下载
     */
    void onDownload(AbsFragment fragment, Cmd cmd);

    /**
     * 播放媒体下载
     */
    void onStartMediaDownload(Cmd cmd);

    /**
     * 下载app
     */
    void onDownloadApp(Cmd cmd);

    /**
     * 打开音频评测
     */
    void onOpenAudioScore(Cmd cmd);

    /**
     * 提交作业
     */
    void onWorksUpload(AbsFragment fragment, Cmd cmd);

    /**
     * 选择图片
     */
    void onChooseImage(AbsFragment fragment, Cmd cmd);

    /**
     * 打开回复对话框
     */
    void onOpenReply(AbsFragment fragment, JsonObject data);

    /**
     * 录音
     */
    String onStartRecord(AbsFragment fragment, Cmd cmd);

    /**
     * 停止录音
     */
    void onEndRecord();

    /**
     * 检查下载状态
     */
    String onCheckDownloadResource(Cmd cmd);

    /**
     * 音频评测初始化
     */
    void onAudioScoreInit(AbsFragment fragment, Cmd cmd);

    /**
     * 上传音频评测音频
     */
    void onAudioScoreUpload(AbsFragment fragment, Cmd cmd);

    /**
     * 启用音频评测
     */
    void onStartAudioScore(String text, String timeout);

    /**
     * 停用音频评测
     */
    void onStopAudioScore();

    /**
     * 取消音频评测
     */
    void onCancelAudioScore();

    /**
     * Receives only a fragment, with no payload to describe the request.
     */
    void onGoToPc(AbsFragment fragment);

    /**
     * 打开本地
     */
    void onOpenNative(JsonObject data);

    /**
     * 打开视图
     */
    void onOpenView(JsonObject data, String baseUrl, String folderName);

    /**
     * 打开词汇
     */
    void onOpenVocab(String componentId, String webId, String data);

    /**
     * 检查词汇
     */
    void onCheckVocab(String componentId, String webId, String data);

    /**
     * 暂停加载
     */
    void onPausePackage(AbsFragment fragment, Cmd cmd);

    /**
     * 打开加载
     */
    void onOpenPackage(AbsFragment fragment, Cmd cmd);

    /**
     * Takes a Cmd, while onCommitWork below takes nothing, so anything a commit needs must already
     * be held by the implementation.
     */
    void onModifyWork(Cmd cmd);

    void onCommitWork();

    /**
     * 音频播放操作
     */
    void onPlayOperate(Cmd cmd);

    /**
     * 播放停止音频
     */
    void onPlayBgMusic(Cmd cmd);

    /**
     * 控制音频播放
     */
    void onControlBgMusic(Cmd cmd);

    /**
     * These four take no arguments and return nothing, so they act only on state the
     * implementation already holds.
     */
    void onRegToken();

    void appLogin();

    void refreshStore();

    void onRefreshBookToken();

    /**
     * 课程接口
     */
    void onEnterClass(JsonObject data);

    /**
     * 逻辑抽象 课前测 课后测
     */
    void onVerifyExercise(JsonObject data);

    /**
     * 逻辑抽象 课前测 课后测
     */
    void onExerciseReview(JsonObject data);

    /**
     * 逻辑抽象 巩固练习
     */
    void onReviewClass(JsonObject data);

    /**
     * 逻辑抽象 课表练习
     */
    void onClassSchedule(JsonObject data);

    /**
     * PK接口
     *
     * @param fragment {@link AbsFragment}
     */
    void onOpenPk(AbsFragment fragment, JsonObject data);

    /**
     * 广播操作接口
     *
     * @param fragment {@link AbsFragment}
     */
    void broadcastAction(AbsFragment fragment, JsonObject data);

    /**
     * 人脸登录 示盾识别
     */
    void onCheckFace(JsonObject data);

    /**
     * 获取系统信息
     */
    String getSystemInfo();

    /**
     * 获取离线课本信息
     *
     * @return 返回课本信息
     */
    String getBooks();

    /**
     * 离线课本加入离线列表
     */
    void onAddBook(List<HashMap<String, String>> books);

    /**
     * 查询CS消息接口
     */
    String onQueryCsMsg();

    /**
     * web页面通知IM登录
     */
    void onLoginIM();

    /**
     * 打开输入密码页面
     */
    void onOpenChangePwd();

    /**
     * Unlike onOpenChangePhone and onOpenBindPhone, which take nothing, this one gets a fragment
     * and a JsonObject payload.
     */
    void modifyPhoneNumber(AbsFragment fragment, JsonObject data);

    /**
     * 打开消息通知推送设置页面
     */
    void openSettingView();

    /**
     * 调用系统相机接口
     */
    void onOpenScanner(AbsFragment absFragment);

    void openDeviceSetting();

    /**
     * App显示Popup消息界面
     */
    void onAppPopup(JsonObject data);

    /**
     * app签到
     */
    void onAppSign();

    /**
     * Gets a bare URL string with no fragment, so deciding where to open it is left to the
     * implementation.
     */
    void onOpenUrl(String url);

    void coinTip(JsonObject data);

    void onSetTabRead(JsonObject data);

    void onOpenOfflineCache();

    //发起手机盾验证
    void onCmccVertify(AbsFragment fragment, Cmd cmd);

    //发起格雅识别
    void onGeyanVertify(AbsFragment fragment, Cmd cmd);

    /**
     * Void, unlike checkPay below, which answers with a String.
     */
    void checkAllPay(AbsFragment fragment);

    /**
     * 删除好友
     */
    void onDelImFriend(String userId);

    void beginApplication(JsonObject data);

    void queryToken(AbsFragment fragment);

    void onUpdateContact(AbsFragment fragment);

    /**
     * One of the few synchronous queries: the answer comes back as a String, and the default in
     * SimpleCommonListener returns null.
     */
    String checkPay();

    /**
     * Also answered as a String; its default returns an empty string instead of null.
     */
    String queryStudyState();

    void onOpenBindPhone();

    void onOpenGiftTake(JsonObject data);

    /**
     * 显示本地通知
     */
    void onShowNotification(Cmd cmd);

    /**
     * 取消本地通知
     */
    void onCancelNotification(Cmd cmd);

    void onBackControl();

    /**
     * The book is identified only by an id string; no fragment or payload comes with it.
     */
    void onAppBookDownload(String bookId);

    void onAppUpdate();

    void refreshMain(AbsFragment fragment, JsonObject data);

    /**
     * The unread value is returned as a String for a group id string, so a caller wanting a number
     * must parse it.
     */
    String onGetGroupUnread(String gId);

    void onReportDnsInfo(AbsFragment fragment);

    void onDetectDevice();

    void openOttLancher();

    /**
     * The only method handed the web view itself; its second parameter is a JsonObject even though
     * it is named cmd.
     */
    void onScreenShot(CustomWebView webView, JsonObject cmd);

    void onJumpTool(JsonObject data);

    void onOpenChineseTest(Cmd cmd);

    void onJumpLanmu(JsonObject data);

    void openPictureBook(JsonObject data);

    void openMainBook();

    //微课小程序
    void openMiniProgram(JsonObject data);

    /**
     * 获取地理位置
     */
    void onGetLocation(AbsFragment fragment);

    void onOpenChangePhone();

    void onPaySuccess(Cmd cmd);

    void onLoginStatus(JsonObject data);

    /***
     * 是否存在默认工具栏
     * @param matchUrl 当前URL
     */
    @Deprecated
    boolean hasDefaultMenu(String matchUrl);

    /**
     * 通知刷新页面
     */
    void onRefreshHtml();

    void onOpenMain(AbsFragment fragment, JsonObject data);

    /**
     * The only method given both a Cmd and a separate JsonObject.
     */
    void onAppAction(Cmd cmd, JsonObject data);

    /**
     * The only method taking an exception, so errors can be passed to the implementation as an
     * ordinary call.
     */
    void onMsgError(Exception e);

    void onBookRefresh();

    void onSign(JsonObject data);

    void onUploadImage(AbsFragment fragment, Cmd cmd);

    void onUploadLog(AbsFragment fragment);

    void onOpenLogin();
}
