/*
 * Shows a user report screen from JSON passed in the json_url intent extra, parsed with Gson into
 * ReportResponse and written into text and image views. When the report has nonzero first-win
 * points, a treasure box overlay appears that opens on a first tap and closes on a later one; a
 * sound plays one second after setup either way. Tapping the share image while logged in captures
 * the screen, crops off the top bars, saves a PNG, fetches an OSS token and uploads the file. It
 * then posts the uploaded key to the server and opens the share dialog with the returned share
 * text. Back press posts FinishVoiceActivity for subscribers.
 */
package com.calroza.booksapp.home;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookProgress;
import com.calroza.booksapp.model.UserReport;
import com.calroza.booksapp.model.ShareInfo;
import com.calroza.booksapp.model.ReportResponse;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.FinishVoiceActivity;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.OssToken;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.OssUploadUtil;
import com.jalrorix.util.ImageUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.Utils;
import com.tarek360.instacapture.Instacapture;
import com.tarek360.instacapture.listener.ScreenCaptureListener;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Publisher;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Registered with ARouter under this path, so other screens open it by route rather than by class.
 */
@Route(path = "/pic/voiceshare")
public class VoiceShareActivity extends BaseActivity implements View.OnClickListener {

    private ImageView headerImage, lessonImage;
    private TextView nameText, finishedText, englishTitleText, chineseTitleText, wordCountText,
            messageText, answerCountText, answerRateText, scoreText;
    @BindView(R.id.action_bar)
    View actionBar;
    private View actionBarView;
    /**
     * Stays empty; it is used only as the action bar title.
     */
    private String shareTitle = "";
    private ImageView shareImage;
    private UserReport userReport;
    @BindView(R.id.animationLayout)
    ConstraintLayout aniLayout;
    @BindView(R.id.first_text)
    TextView first_text;
    @BindView(R.id.first_text2)
    TextView first_text2;
    @BindView(R.id.score)
    ImageView score;
    /**
     * Filled by buildOssTokenParams each time a token is requested.
     */
    private String userId;
    private OssToken ossToken;
    private String reportJson = "";
    private ReportResponse reportResponse;
    private SoundPool soundPool;
    private int soundId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voiceshare);
        // bind must come before bindData, which reads the bound fields aniLayout and first_text2.
        ButterKnife.bind(this);
        // The extra holds the report JSON itself; bindData dereferences the parsed data without
        // null checks, so it must be present and contain data.user_report_data.
        reportJson = getIntent().getStringExtra("json_url");
        bindData();
        // This runs after bindData has queued playSound, which still works because that call runs
        // one second later on this thread, after soundPool exists.
        initSound();
    }

    @SuppressLint("NewApi")
    private void initSound() {
        // Up to 10 simultaneous streams on the music stream; load starts reading the sample and
        // returns the id that play uses.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, R.raw.challenge_win, 1);
    }

    private void playSound(int soundId) {
        // Full left and right volume, priority 0, no loop, normal rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // soundPool is null only if onCreate stopped before initSound; release frees the loaded
        // sample.
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private void bindData() {
        initActionBar();
        setActionBarTitle(shareTitle);
        // Gson fills fields by name and leaves absent ones at their Java default, so a missing
        // first_win_points reads as 0 and skips the box overlay below.
        reportResponse = new Gson().fromJson(reportJson, ReportResponse.class);
        userReport = reportResponse.data.user_report_data;
        shareImage = (ImageView) findViewById(R.id.iv_share);
        actionBarView = findViewById(R.id.action_bar);
        headerImage = (ImageView) findViewById(R.id.iv_header);
        lessonImage = (ImageView) findViewById(R.id.iv_lesson_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        finishedText = (TextView) findViewById(R.id.tv_finishread);
        englishTitleText = (TextView) findViewById(R.id.tv_english_title);
        chineseTitleText = (TextView) findViewById(R.id.tv_chinese_title);
        wordCountText = (TextView) findViewById(R.id.tv_study_word);
        messageText = (TextView) findViewById(R.id.tv_message);
        answerCountText = (TextView) findViewById(R.id.tv_answer_num);
        answerRateText = (TextView) findViewById(R.id.tv_answer_pencent);
        scoreText = (TextView) findViewById(R.id.tv_voice_score);
        lessonImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(this, 10)));
        shareImage.setOnClickListener(this);
        actionBarView.setBackgroundColor(getResources().getColor(R.color.white));
        GlideUtil.loadCircleImage(this, headerImage, userReport.head_image, R.drawable.user_default, 0);
        nameText.setText(userReport.nick_name);
        finishedText.setText(buildFinishedText(userReport.pb_num));
        GlideUtil.loadImage(this, userReport.thumb_url, lessonImage);
        chineseTitleText.setText(userReport.chinese_name);
        englishTitleText.setText(userReport.text);
        wordCountText.setText(buildWordCountText(userReport.word_num));
        messageText.setText(userReport.title);
        // Puts the right and total answer counts into the pattern; e.g. 8 right of 10 reads 答题正确
        // 8/10.
        answerCountText.setText(Utils.format("答题正确  %d/%d", userReport.answer_right_num, userReport.answer_num));
        answerRateText.setText(userReport.answer_rate + "%");
        scoreText.setText(Utils.format("%d分", userReport.dubbing_score));
        // The overlay appears only for nonzero points, but the points label is filled either way;
        // it is made visible only after the box opens.
        if(reportResponse.data.first_win_points != 0)
        showTreasureAnimation();
        first_text2.setText(Utils.format("+%d", reportResponse.data.first_win_points));
        // Posts an empty BookProgress so subscribers elsewhere can react to this report being
        // shown.
        EventBus.getDefault().post(new BookProgress());
        // new Handler() uses this thread's Looper; the delay comes after initSound has started
        // loading the sample.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound(soundId);
            }
        }, 1000);
    }

    /**
     * Colors and enlarges only the leading number; e.g. 12 builds 12本阅读完成 with both spans over [0,
     * 2), sized 24 dp because the second AbsoluteSizeSpan argument selects dip units.
     */
    private SpannableString buildFinishedText(int value) {
        SpannableString spannableString = new SpannableString(value + "本阅读完成");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        spannableString.setSpan(colorSpan, 0, String.valueOf(value).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
        spannableString.setSpan(sizeSpan, 0, String.valueOf(value).length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The prefix 学习了 plus a space is 4 chars, so the spans start at 4; e.g. 150 gives spans over
     * [4, 7) at 30 dp.
     */
    private SpannableString buildWordCountText(int value) {
        SpannableString spannableString = new SpannableString("学习了 " + value + " 个词汇");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
        spannableString.setSpan(colorSpan, 4, String.valueOf(value).length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(30, true);
        spannableString.setSpan(sizeSpan, 4, String.valueOf(value).length() + 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Posted after super, so subscribers hear FinishVoiceActivity once this screen has begun
        // finishing.
        EventBus.getDefault().post(new FinishVoiceActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_share) {
            // Without a login the tap does nothing.
            if (AppConfig.isLogin()) {
                // The action bar and the share image are passed as views to leave out of the
                // capture.
                Instacapture.capture(this, new ScreenCaptureListener() {
                    @Override
                    public void onCaptureComplete(@NonNull Bitmap bitmap) {
                        Rect frame = new Rect();

                        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

                        // cut off the status bar and the action bar
                        int statusBarHeight = frame.top;
                        // e.g. a 1920 px tall capture with a 72 px status bar and a 144 px action
                        // bar gives an offset of 216 and a crop 1704 px tall.
                        statusBarHeight = statusBarHeight + (actionBarView != null ? actionBarView.getMeasuredHeight() : 0);

                        Bitmap resultBitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight() - statusBarHeight);

                        // The millisecond timestamp keeps names distinct; the delete clears any
                        // file of that name before writing.
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_bmp" + System.currentTimeMillis() + ".png");
                        file.delete();
                        if(resultBitmap != null) {
                            try {
                                // The bitmap is recycled whether the write succeeds or throws; the
                                // upload starts only when the write did not throw.
                                ImageUtil.compressBmpToFile(resultBitmap, 100, file);
                                resultBitmap.recycle();
                                uploadShareImage(file);

                            } catch (Exception e) {
                                e.printStackTrace();
                                resultBitmap.recycle();
                                toast("分享失败");
                            }
                        }
                    }

                    @Override
                    public void onCaptureFailed(@NonNull Throwable t) {

                    }

                    @Override
                    public void onCaptureStarted() {

                    }
                }, actionBar, shareImage);
            }
        }
    }

    /**
     * Gson's addProperty stores a null thumb_url as JSON null rather than dropping the key.
     */
    private JsonObject buildReportParams(@Nullable String thumb_url) {
        JsonObject params = new JsonObject();
        params.addProperty("milesson_item_id", userReport.milesson_item_id);
        params.addProperty("thumb_url", thumb_url);
        return params;
    }

    private  void requestShareInfo(String thumb_url) {
        JsonObject params = buildReportParams(thumb_url);
        String url = AppConfig.getBaseUrl() + "/api/report_user_report";
        // Requests run on the io scheduler and results arrive on the main thread, so showShare
        // opens its UI from the main thread.
        ApiHandler.getBaseApi().commonJsonElementPost(url, params)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableObserver<JsonElement>() {
                    @Override
                    public void onNext(JsonElement element) {
                        JsonObject result = element.getAsJsonObject();
                        // Reads the share fields from data.wxshare in the response and passes them
                        // straight to showShare.
                        ShareInfo shareInfo = new Gson().fromJson(result.get("data").getAsJsonObject().get("wxshare"), ShareInfo.class);
                        showShare(null, shareInfo.imageurl, shareInfo.doclink, shareInfo.grouptitle, shareInfo.friendtitle, shareInfo.content, new AbsFunctionActivity.ShareCallback() {
                            @Override
                            public void onResult(boolean success, String msg) {

                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e, "onError");
                    }

                    @Override
                    public void onComplete() {
                        Logger.e("success");
                    }
                });
    }

    private JsonObject buildOssTokenParams() {
        // Also stores the user id in the field as a side effect.
        userId = Utils.getLoginUserId(VoiceShareActivity.this);
        JsonObject params = new JsonObject();
        params.addProperty("item_id", userReport.milesson_item_id);
        // e.g. user 7 and item 42 give pbook/userwork/userid/7/milesson_item_id/42;
        // uploadShareImage then appends a slash and the file name.
        params.addProperty("objectKey", "pbook/userwork/userid/" + userId + "/milesson_item_id/" + userReport.milesson_item_id);
        params.addProperty("bucket", "jalrorix");
        return params;
    }

    private void uploadShareImage(final File file) {
        // A token is fetched only while the field is null; the parameter named ossToken in the
        // first flatMap shadows this field.
        if (ossToken == null) {
                String url = AppConfig.getBaseUrl() + "/api/get_oss_token/";
                ApiHandler.getBaseApi().OssTokenPost(url, buildOssTokenParams())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMap(new Function<OssToken, Flowable<OssToken>>() {
                            @Override
                            public Flowable<OssToken> apply(OssToken ossToken) throws Exception {
                                List<OssToken> tokens = new ArrayList<>();
                                // Emits one token when the file still exists and the user is
                                // logged in, otherwise none, in which case nothing uploads and the
                                // collected list is empty. The clone, not the received token, gets
                                // the file and the longer key.
                                if (file.exists() && Utils.isLogin(VoiceShareActivity.this)) {
                                    OssToken token = ossToken.clone();
                                    token.objectKey = token.objectKey + "/" + file.getName();
                                    token.uploadFile = file;
                                    tokens.add(token);
                                }
                                return Flowable.fromIterable(tokens);
                            }
                        })
                        .flatMap(new Function<OssToken, Publisher<OssEvent>>() {
                            @Override
                            public Publisher<OssEvent> apply(OssToken ossToken) throws Exception {
                                // Each token becomes a stream of upload events for its file.
                                return OssUploadUtil.getOssObservable(VoiceShareActivity.this, ossToken);
                            }
                        })
                        .flatMap(new Function<OssEvent, Flowable<OssEvent>>() {
                            @Override
                            public Flowable<OssEvent> apply(OssEvent ossEvent) throws Exception {
                                // Only RESULT events pass on, after requestShareInfo starts with
                                // the uploaded object key as thumb_url; progress and other events
                                // are dropped. requestShareInfo sets its own schedulers, so its
                                // result is handled on the main thread.
                                if (ossEvent.type == OssEvent.OssEventType.RESULT) {
                                    requestShareInfo(ossEvent.objectKey);
                                    return Flowable.just(ossEvent);
                                } else if (ossEvent.type == OssEvent.OssEventType.PROGRESS) {
                                    return Flowable.empty();
                                } else {
                                    return Flowable.empty();
                                }
                            }
                        })
                        .toList()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<List<OssEvent>>() {

                            @Override
                            public void onSubscribe(Disposable d) {
                                Logger.d("onSuccess");
                            }

                            @Override
                            public void onSuccess(List<OssEvent> ossEvents) {
                                Logger.d("onSuccess", ossEvents.size() + "");
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(e, "发送日志失败");
                            }
                        });

        }
    }

    private void showTreasureAnimation() {
        // Reset on every show so a new overlay starts closed.
        boxOpened = false;
        aniLayout.setVisibility(View.VISIBLE);
        final ImageView loadingAnim = (ImageView) findViewById(R.id.loading_anim);
        loadingAnim.setImageDrawable(getResources().getDrawable(R.drawable.baoxiang_static));
        loadingAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!boxOpened) {
                    boxOpened = true;
                    try {
                        // Plays the box-opening GIF once; if it fails to load, a fallback image is
                        // shown and the reward still appears.
                        GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.baoxiang);
                        gifFromResource.setLoopCount(1);
                        gifFromResource.start();
                        loadingAnim.setImageDrawable(gifFromResource);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingAnim.setImageResource(R.drawable.loading_anim);
                    }
                    // The reward views appear 3 seconds after the first tap, whether or not the
                    // GIF loaded.
                    loadingAnim.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            first_text.setVisibility(View.VISIBLE);
                            first_text2.setVisibility(View.VISIBLE);
                            score.setVisibility(View.VISIBLE);
                        }
                    }, 3000);

                } else {
                    // Any later tap on the box hides the overlay.
                    aniLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shared by the box's click listener and onAnimationLayoutClick. It stays false until the box
     * is first tapped.
     */
    boolean boxOpened = false;
    /**
     * Taps on the overlay backdrop close it only after the box has been opened, so the box must be
     * tapped first.
     */
    @OnClick(R.id.animationLayout)
    public void onAnimationLayoutClick() {
        if(boxOpened) {
            aniLayout.setVisibility(View.GONE);
        }
    }
}
