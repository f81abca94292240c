/*
 * Plays a lesson animation video in a player fragment, from a path passed in the starting Intent
 * or from a URL read from the current study's cached lesson file on a background thread. The
 * "isShare" extra picks the mode. Share mode shows the share button and just finishes at the end.
 * Study mode shows skip and, on skip or at the end of playback, opens ResultActivity. As the
 * player fragment's listener, the activity shows or hides the toolbar with the player controls,
 * fades a hint text in and out on pause, and hides that hint on start. When study data is used,
 * study tracking starts in onCreate and ends in onDestroy.
 */
package com.calroza.booksapp.learning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer.lib.AbsPlayerFragment;
import com.google.android.exoplayer.lib.MediaPlayerFragment;
import com.google.gson.JsonParser;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.calroza.booksapp.util.AppConfig;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.io.File;

public class VideoActivity extends BaseActivity implements AbsPlayerFragment.Listener {

    private File videoFile;
    private String videoPath;

    private TextView toastView;
    private TextView titleView;
    private TextView skipView;
    private ImageView shareButton;

    /**
     * toastShown lets only one fade-in/fade-out cycle of the hint run at a time; it is set when a
     * cycle starts and cleared when the fade-out ends.
     */
    private ViewPropertyAnimator fadeInAnimator;
    private ViewPropertyAnimator fadeOutAnimator;
    private boolean toastShown;

    private boolean shareMode = false;

    /**
     * Stays null when the Intent carried a video path, which turns off both tracking calls.
     */
    private StudyManager studyManager;

    private ConstraintLayout toolBar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is only tracked when studyManager was set, which happens only when no video path was
        // passed. It is the closing counterpart of the call in onCreate.
        if (studyManager != null) {
            ChallengeListResponse.Study study = (ChallengeListResponse.Study) studyManager.getCurrentStudy();
            if (study != null) {
                AppConfig.trackStudy(false, study.text, "看动画", studyManager.getStudyContext());
            }
        }
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the screen does not dim
        // during playback.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);
        // initViews has to run before initData, because initData sets the visibility of
        // shareButton and skipView.
        initViews();
        initData();

        // This runs after initData because studyManager is only assigned there.
        if (studyManager != null) {
            ChallengeListResponse.Study study = (ChallengeListResponse.Study) studyManager.getCurrentStudy();
            if (study != null) {
                AppConfig.trackStudy(true, study.text, "看动画", studyManager.getStudyContext());
            }
        }
    }

    private void initData() {
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("video");
        shareMode = intent.getBooleanExtra("isShare", false);
        if (shareMode) {
            shareButton.setVisibility(View.VISIBLE);
            skipView.setVisibility(View.GONE);
        } else {
            shareButton.setVisibility(View.GONE);
            skipView.setVisibility(View.VISIBLE);
        }
        // An empty string counts as no path, the same as a missing extra.
        if (videoPath != null && !videoPath.isEmpty()) {
            playVideo(videoPath);
        } else {
            // Without a direct video path, the URL is read from the study's cached resource file.
            studyManager = StudyManager.getInstance();
            ChallengeListResponse.Study study = (ChallengeListResponse.Study) studyManager.getCurrentStudy();
            if (study == null) {
                toast("数据异常，无法观看动画");
                // Without a current study there is nothing to play, so the activity closes and
                // returns before study.text or its id is read.
                finish();
                return;
            }
            if (!TextUtils.isEmpty(study.text)) {
                titleView.setText(study.text);
            }
            // The chain maps the lesson item id to its cached file, then to that file's video_url
            // string. Reading and parsing run on the io scheduler and playVideo runs on the main
            // thread. Any failure, such as a missing file or key, reaches the error callback,
            // which logs it and shows a toast but leaves the activity open with no video.
            Disposable disposable = Observable.just(study.milesson_item_id)
                    .map(id -> AppConfig.getLessonFile("video", id))
                    .map(file -> {
                        // The cached resource file only names the video; share passes on the URL.
                        String json = FileUtil.FileToString(file, "utf-8");
                        return new JsonParser().parse(json).getAsJsonObject().get("video_url").getAsString();
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(path -> playVideo(path), throwable -> {
                        Logger.e(throwable, throwable.toString());
                        toast("资源准备异常");
                    });
            // The subscription is added to the compositeDisposable that BaseActivity provides.
            compositeDisposable.add(disposable);
        }
    }

    private void initViews() {
        toolBar = (ConstraintLayout) findViewById(R.id.tool_bar);
        ImageView back = (ImageView) findViewById(R.id.iv_back);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        titleView = (TextView) findViewById(R.id.tv_title);
        skipView = (TextView) findViewById(R.id.tv_skip);
        toastView = (TextView) findViewById(R.id.tv_toast);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onToolbarBackClicked(view);
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClicked(v);
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked(v);
            }
        });
    }

    private void onToolbarBackClicked(View view) {
        onBackPressed();
    }

    private void onSkipClicked(View v) {
        finishWithResult();
    }

    private void onShareClicked(View v) {
        shareVideo();
    }

    private void playVideo(String videoPath) {
        // the path that share passes on, also when it was read from the study's resource file
        this.videoPath = videoPath;
        // A fragment already registered under the tag is reused and keeps its own video. The
        // passed path then only updates this.videoPath, while the listeners are attached again
        // either way.
        MediaPlayerFragment fragment = (MediaPlayerFragment) getSupportFragmentManager().findFragmentByTag("video_fragment");
        if (fragment == null) {
            fragment = MediaPlayerFragment.newInstance(videoPath, true);
        }
        fragment.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlayerBackClicked(view);
            }
        });
        fragment.setListener(this);
        // Replacing with the same tag keeps the lookup above able to find this fragment on a later
        // call.
        getSupportFragmentManager().beginTransaction().replace(R.id.video_frame, fragment, "video_fragment").commit();
    }

    private void onPlayerBackClicked(View view) {
        onBackPressed();
    }

    private void finishWithResult() {
        // In study mode the result screen opens with link "video" before closing. In share mode
        // the activity only closes.
        if (!shareMode) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("link", "video");
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void shareVideo() {
        // The hint fades in before the share starts, and the share callback's result is ignored.
        fadeToastInOut();
        showShare(videoFile, "", videoPath, "分享", "", "sd", new AbsFunctionActivity.ShareCallback() {
            @Override
            public void onResult(boolean result, String msg) {
            }
        });
    }

    @Override
    public void onControlsShown() {
        // The toolbar follows the player's controls: shown with them here and hidden with them in
        // onControlsHidden.
        toolBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onControlsHidden() {
        toolBar.setVisibility(View.GONE);
    }

    @Override
    public void onStarted() {
        // Playback starting hides the hint at once and stops any fade animations still running.
        toastView.setVisibility(View.GONE);
        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
        }
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
    }

    @Override
    public void onPaused() {
        fadeToastInOut();
    }

    private void fadeToastInOut() {
        // Calls during a running cycle return at once. A cycle fades from alpha 0 to 1 over 500
        // ms, waits 4000 ms, then fades out over 500 ms, so the hint lasts about 5 seconds.
        if (toastShown) {
            return;
        }
        toastView.setAlpha(0f);
        toastView.setVisibility(View.VISIBLE);
        toastShown = true;
        fadeInAnimator = toastView.animate()
                .alpha(1f)
                .setDuration(500L)
                .setStartDelay(0L)
                .setInterpolator(new LinearInterpolator())
                .setListener(null)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The fade-out is built only when the fade-in ends, so its 4000 ms delay
                        // counts from full opacity.
                        fadeOutAnimator = toastView.animate()
                                .alpha(0f)
                                .setDuration(500L)
                                .setInterpolator(new LinearInterpolator())
                                .setStartDelay(4000L)
                                .setListener(null)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        toastView.setVisibility(View.GONE);
                                        // This is the only place toastShown is cleared, which
                                        // allows the next pause or share to show the hint again.
                                        toastShown = false;
                                    }
                                });
                        fadeOutAnimator.start();
                    }
                });
        fadeInAnimator.start();
    }

    @Override
    public void onFinished() {
        // The end of playback is handled the same way as a tap on skip.
        finishWithResult();
    }
}
