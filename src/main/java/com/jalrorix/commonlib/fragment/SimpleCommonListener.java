/*
 * Gives every CommonListener method a body that does nothing, so an instance can stand in wherever
 * a listener is required and a subclass can override just the calls it handles. Void methods have
 * empty bodies and ignore their arguments, including any fragment, Cmd or JsonObject they receive.
 * Methods with results return fixed defaults: null for most String queries, an empty string for
 * queryStudyState, and false for hasDefaultMenu. No state is kept, so calls can come in any order
 * with the same effect, which is none.
 */
package com.jalrorix.commonlib.fragment;

import com.google.gson.JsonObject;
import com.jalrorix.commonlib.model.Cmd;
import com.jalrorix.commonlib.view.CustomWebView;

import java.util.HashMap;
import java.util.List;

/**
 * Concrete rather than abstract, so it can be instantiated directly; the compiler checks that it
 * covers every interface method, so a new CommonListener method needs a body here too.
 */
public class SimpleCommonListener implements CommonListener {
    /**
     * No result is produced, through the fragment or otherwise.
     */
    @Override
    public void getDeviceNetInfo(AbsFragment fragment) {

    }

    @Override
    public void showTips(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void alertMember(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void alertMemberWebView(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void showAlert(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onShowShare(AbsFragment fragment, String platform, JsonObject data) {

    }

    @Override
    public void onAlipayShare(AbsFragment fragment, JsonObject data) {

    }

    /**
     * Payment and authorization requests are dropped here; nothing is launched and no result comes
     * back to the fragment.
     */
    @Override
    public void onWXPay(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onWXAuth(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onAliPay(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onUnionPay(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onHuaweichnPay(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void hwPayReq(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void refreshUser(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onShowTab(AbsFragment fragment, String name) {

    }

    @Override
    public void scanQrCode(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void saveImg(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onSetPushTag(Cmd cmd) {

    }

    @Override
    public void onPlaySound(Cmd cmd) {

    }

    @Override
    public void onPhotoView(Cmd cmd) {

    }

    @Override
    public void onPlayAudio(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onVideoPlay(AbsFragment fragment, JsonObject data) {

    }

    /**
     * Upload and download requests below are ignored, so no transfer is started.
     */
    @Override
    public void onStartUpload(Cmd cmd) {

    }

    @Override
    public void onDownload(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onStartMediaDownload(Cmd cmd) {

    }

    @Override
    public void onDownloadApp(Cmd cmd) {

    }


    @Override
    public void onOpenAudioScore(Cmd cmd) {

    }

    @Override
    public void onWorksUpload(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onChooseImage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onOpenReply(AbsFragment fragment, JsonObject data) {

    }

    /**
     * Returns null rather than a recording result, and onEndRecord below is empty too, so a
     * start-stop pair does nothing.
     */
    @Override
    public String onStartRecord(AbsFragment fragment, Cmd cmd) {
        return null;
    }

    @Override
    public void onEndRecord() {

    }

    /**
     * A download check through this default always yields null, so callers get null and need to
     * cope with it.
     */
    @Override
    public String onCheckDownloadResource(Cmd cmd) {
        return null;
    }

    @Override
    public void onAudioScoreInit(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onAudioScoreUpload(AbsFragment fragment, Cmd cmd) {

    }

    /**
     * The audio score start, stop and cancel methods all do nothing, so calling them out of order
     * has no effect here.
     */
    @Override
    public void onStartAudioScore(String text, String timeout) {

    }

    @Override
    public void onStopAudioScore() {

    }

    @Override
    public void onCancelAudioScore() {

    }

    @Override
    public void onGoToPc(AbsFragment fragment) {

    }

    @Override
    public void onOpenNative(JsonObject data) {

    }

    @Override
    public void onOpenView(JsonObject data, String baseUrl, String folderName) {

    }

    @Override
    public void onOpenVocab(String componentId, String webId, String data) {

    }

    @Override
    public void onCheckVocab(String componentId, String webId, String data) {

    }

    @Override
    public void onPausePackage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onOpenPackage(AbsFragment fragment, Cmd cmd) {

    }

    /**
     * Overrides here do not follow the interface's order; onControlBgMusic sits apart from
     * onPlayOperate and onPlayBgMusic, so find methods by name.
     */
    @Override
    public void onControlBgMusic(Cmd cmd) {

    }

    @Override
    public void onRegToken() {

    }

    @Override
    public void appLogin() {

    }

    @Override
    public void refreshStore() {

    }

    @Override
    public void onRefreshBookToken() {

    }

    @Override
    public void beginApplication(JsonObject data) {

    }

    @Override
    public void onEnterClass(JsonObject data) {

    }

    @Override
    public void onVerifyExercise(JsonObject data) {

    }

    @Override
    public void onExerciseReview(JsonObject data) {

    }

    @Override
    public void onReviewClass(JsonObject data) {

    }

    @Override
    public void onClassSchedule(JsonObject data) {

    }

    @Override
    public void onOpenPk(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void broadcastAction(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void onCheckFace(JsonObject data) {

    }

    /**
     * Returns null, as do getBooks and onQueryCsMsg below, so a caller must null-check before
     * dereferencing the result.
     */
    @Override
    public String getSystemInfo() {
        return null;
    }

    @Override
    public String getBooks() {
        return null;
    }

    /**
     * The offered book list is ignored, so nothing is added to any offline list.
     */
    @Override
    public void onAddBook(List<HashMap<String, String>> books) {

    }

    @Override
    public String onQueryCsMsg() {
        return null;
    }

    @Override
    public void onLoginIM() {

    }

    @Override
    public void onOpenChangePwd() {

    }

    @Override
    public void modifyPhoneNumber(AbsFragment fragment, JsonObject data) {

    }

    @Override
    public void openSettingView() {

    }

    @Override
    public void onOpenScanner(AbsFragment absFragment) {

    }

    @Override
    public void openDeviceSetting() {

    }

    @Override
    public void onAppPopup(JsonObject data) {

    }

    @Override
    public void onAppSign() {

    }

    @Override
    public void onOpenUrl(String url) {

    }

    @Override
    public void coinTip(JsonObject data) {

    }

    @Override
    public void onSetTabRead(JsonObject data) {

    }

    @Override
    public void onOpenOfflineCache() {

    }

    @Override
    public void onModifyWork(Cmd cmd) {

    }

    @Override
    public void onCommitWork() {

    }

    @Override
    public void onPlayOperate(Cmd cmd) {

    }

    /**
     * Background music play and the general play operation are ignored, like onControlBgMusic.
     */
    @Override
    public void onPlayBgMusic(Cmd cmd) {

    }

    @Override
    public void onCmccVertify(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void checkAllPay(AbsFragment fragment) {

    }

    @Override
    public void onGeyanVertify(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onDelImFriend(String userId) {

    }

    @Override
    public void queryToken(AbsFragment fragment) {

    }

    @Override
    public void onUpdateContact(AbsFragment fragment) {

    }

    /**
     * checkPay returns null, while checkAllPay above is a void no-op.
     */
    @Override
    public String checkPay() {
        return null;
    }

    /**
     * The only String method here that returns a non-null value; a null check alone cannot tell
     * this default from a real answer.
     */
    @Override
    public String queryStudyState() {
        return "";
    }

    @Override
    public void onOpenBindPhone() {

    }

    @Override
    public void onOpenGiftTake(JsonObject data) {

    }

    /**
     * Showing and cancelling local notifications both do nothing here, so no notification is ever
     * posted.
     */
    @Override
    public void onShowNotification(Cmd cmd) {

    }

    @Override
    public void onCancelNotification(Cmd cmd) {

    }

    @Override
    public void onBackControl() {

    }

    @Override
    public void onAppBookDownload(String bookId) {

    }

    @Override
    public void onAppUpdate() {

    }

    @Override
    public void refreshMain(AbsFragment fragment, JsonObject data) {

    }

    /**
     * Returns null instead of an unread count string, so a caller parsing it as a number must
     * check for null first.
     */
    @Override
    public String onGetGroupUnread(String gId) {
        return null;
    }

    @Override
    public void onReportDnsInfo(AbsFragment fragment) {

    }

    @Override
    public void onDetectDevice() {

    }

    @Override
    public void openOttLancher() {

    }

    /**
     * Neither the web view nor the JsonObject is touched, so no screenshot is taken.
     */
    @Override
    public void onScreenShot(CustomWebView webView, JsonObject cmd) {

    }

    @Override
    public void onJumpTool(JsonObject data) {

    }

    @Override
    public void onOpenChineseTest(Cmd cmd) {

    }

    @Override
    public void onJumpLanmu(JsonObject data) {

    }

    @Override
    public void openPictureBook(JsonObject data) {

    }

    @Override
    public void openMainBook() {

    }

    @Override
    public void openMiniProgram(JsonObject data) {

    }

    /**
     * No location lookup happens and nothing is delivered to the fragment.
     */
    @Override
    public void onGetLocation(AbsFragment fragment) {

    }

    @Override
    public void onOpenChangePhone() {

    }

    @Override
    public void onPaySuccess(Cmd cmd) {

    }

    @Override
    public void onLoginStatus(JsonObject data) {

    }

    /**
     * Always false: with this default no URL is treated as having a default menu; the interface
     * marks this method deprecated.
     */
    @Override
    public boolean hasDefaultMenu(String matchUrl) {
        return false;
    }

    @Override
    public void onRefreshHtml() {

    }

    @Override
    public void onOpenMain(AbsFragment fragment, JsonObject data) {

    }

    /**
     * Both the Cmd and the JsonObject are ignored.
     */
    @Override
    public void onAppAction(Cmd cmd, JsonObject data) {

    }

    /**
     * The exception is discarded: it is neither logged nor rethrown, so errors reported here have
     * no effect.
     */
    @Override
    public void onMsgError(Exception e) {

    }

    @Override
    public void onBookRefresh() {

    }

    @Override
    public void onSign(JsonObject data) {

    }

    @Override
    public void onUploadImage(AbsFragment fragment, Cmd cmd) {

    }

    @Override
    public void onUploadLog(AbsFragment fragment) {

    }

    @Override
    public void onOpenLogin() {

    }
}
