/*
 * onCreate decodes the lesson, the scores and the recording paths from the intent, then mixes them
 * with ffmpeg on an IO thread, and onMade records whether that worked and starts playback. save
 * and submit both refuse until the made flag is true. Both async jobs join the disposables, which
 * onDestroy disposes before releasing the player. score() is the hook the score-panel subclass
 * overrides to send its own total.
 */
package com.jalrorix.dub;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calroza.booksapp.util.AppConfig;
import com.google.android.exoplayer.lib.PlayerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.event.OssEvent;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.ffmpeg.FfmpegUtil;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.bean.DubVideoRes;
import com.jalrorix.tools.ExoUtil;
import com.jalrorix.tools.OssUploadUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Saves a dubbing: ffmpeg puts each recorded sentence at its time over the clip's picture, and the
 * video is previewed. Save copies it to the Movies folder; submit uploads it to the object store
 * and sends it with its title and description to the server.
 */
public class DubSaveVideoActivity extends AbsFunctionActivity {

    FrameLayout videoLayout;
    EditText introEt;
    TextView videoTitle;

    /**
     * Protected so the score-panel subclass can read the lesson and the per-sentence results after
     * super.onCreate fills them.
     */
    protected DubVideoRes dubVideo;
    protected EvalResult[] results;
    private String[] records;
    private File videoFile;
    /**
     * Set only by onMade; it stays false until a mux succeeds, which keeps save and submit off an
     * unfinished file.
     */
    private boolean made;
    private SimpleExoPlayer player;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dub_activity_save);
        ButterKnife.bind(this);
        // The three extras are written by DubVideoActivity.saveDubbing: the lesson and the scores
        // as JSON, the recordings as file paths in sentence order.
        dubVideo = new Gson().fromJson(getIntent().getStringExtra("dub_video"), DubVideoRes.class);
        results = new Gson().fromJson(getIntent().getStringExtra("results"), EvalResult[].class);
        records = getIntent().getStringArrayExtra("records");
        videoTitle.setText(dubVideo.title);
        // One output file per lesson item in app-private storage; ffmpeg's -y lets a later mux
        // overwrite it.
        videoFile = new File(getFilesDir(), "dub_" + dubVideo.milesson_item_id + ".mp4");
        showProgress("正在合成配音…");
        // Any exception is logged and treated as a failed mux, so onMade runs on both paths and
        // hides the progress.
        disposables.add(Observable.fromCallable(this::mux)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMade, throwable -> {
                    Logger.e(throwable, throwable.toString());
                    onMade(false);
                }));
    }

    /** The clip's picture with each recording from its sentence's start (ffmpeg); true when made. */
    private boolean mux() {
        // Input 0 is the clip itself; recordings follow as inputs 1..n, so the i-th recording is
        // stream i+1 in the filter.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-i", dubVideo.video_url));
        StringBuilder filter = new StringBuilder();
        StringBuilder mix = new StringBuilder();
        for (int i = 0; i < records.length; i++) {
            command.add("-i");
            command.add(records[i]);
            // Each recording is delayed by its sentence's start in milliseconds; with starts 1000
            // and 4000 the filter reads
            // [1:a]adelay=1000[a0];[2:a]adelay=4000[a1];[a0][a1]amix=inputs=2:duration=longest[a].
            // records[i] is paired with sentences.get(i).
            filter.append('[').append(i + 1).append(":a]adelay=").append(dubVideo.sentences.get(i).start).append("[a").append(i).append("];");
            mix.append("[a").append(i).append(']');
        }
        filter.append(mix).append("amix=inputs=").append(records.length).append(":duration=longest[a]");
        // Only the clip's video stream is kept and copied without re-encoding; the mixed
        // recordings replace its sound.
        command.addAll(Arrays.asList("-filter_complex", filter.toString(), "-map", "0:v", "-map", "[a]", "-c:v", "copy",
                videoFile.getPath()));
        // An exit code of 0 counts as made; any other code counts as a failed mux.
        return new FfmpegUtil().ffmpegRun(command.toArray(new String[0])) == 0;
    }

    private void onMade(boolean made) {
        this.made = made;
        hideProgress();
        if (!made) {
            toast("配音合成失败");
            return;
        }
        // The player exists only after a successful mux, which is why onPause and onDestroy check
        // it for null.
        player = ExoUtil.newPlayer(this, Uri.fromFile(videoFile));
        ((PlayerView) findViewById(R.id.player_view)).setPlayer(player);
        player.setPlayWhenReady(true);
    }

    void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        } else if (v.getId() == R.id.saveBtn) {
            save();
        } else if (v.getId() == R.id.submitBtn) {
            submit();
        }
    }

    private void save() {
        if (!made) {
            toast("配音还没有合成好");
            return;
        }
        try {
            // Copies into the public Movies folder under the output file's own name.
            FileUtil.copyFile(videoFile, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), videoFile.getName());
            toast("已保存到相册");
        } catch (Exception e) {
            Logger.e(e, e.toString());
            toast("保存失败");
        }
    }

    /** The score sent with the dubbing: the sentences' mean. */
    protected int score() {
        // Example: overall scores 80, 91 and 75 sum to 246, and 246 / 3 = 82.0 rounds to 82.
        // Dividing in float means the mean is rounded, not truncated.
        int sum = 0;
        for (EvalResult result : results) {
            sum += result.overall;
        }
        return Math.round(sum / (float) results.length);
    }

    /** Uploads the video under an upload token, then sends the dubbing with its object key. */
    private void submit() {
        String title = videoTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请填写作品标题");
            return;
        }
        if (!made) {
            toast("配音还没有合成好");
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("item_id", dubVideo.milesson_item_id);
        params.addProperty("objectKey", "pbook/dubbing/milesson_item_id/" + dubVideo.milesson_item_id);
        params.addProperty("bucket", "jalrorix");
        showProgress("正在提交…");
        // Chain: fetch an upload token, upload the video, keep only RESULT events, take the last
        // one (lastOrError fails if there is none), then post the dubbing; a failure at any step
        // reaches the one error handler.
        disposables.add(ApiHandler.getBaseApi().OssTokenPost(AppConfig.getBaseUrl() + "/api/get_oss_token/", params)
                .flatMap(token -> {
                    // The millisecond timestamp gives each submission a new object key, so a
                    // resubmission does not reuse an earlier one.
                    token.objectKey = token.objectKey + "/" + System.currentTimeMillis() + ".mp4";
                    token.uploadFile = videoFile;
                    return OssUploadUtil.getOssObservable(this, token);
                })
                .filter(event -> event.type == OssEvent.OssEventType.RESULT)
                .lastOrError()
                .flatMap(event -> {
                    JsonObject body = new JsonObject();
                    body.addProperty("milesson_item_id", dubVideo.milesson_item_id);
                    body.addProperty("title", title);
                    body.addProperty("description", introEt.getText().toString());
                    body.addProperty("video", event.objectKey);
                    body.addProperty("score", score());
                    return ApiHandler.getBaseApi().commonJsonElementPost(AppConfig.getBaseUrl() + "/api/commit_dubbing", body).singleOrError();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer -> {
                    hideProgress();
                    JsonObject json = answer.getAsJsonObject();
                    // Any retcode other than SUCC keeps the screen open and shows the server's
                    // description.
                    if (!"SUCC".equals(json.get("retcode").getAsString())) {
                        toast(json.get("description").getAsString());
                        return;
                    }
                    toast("提交成功");
                    // RESULT_OK tells DubVideoActivity, which started this screen for a result, to
                    // close as well.
                    setResult(RESULT_OK);
                    finish();
                }, throwable -> {
                    Logger.e(throwable, throwable.toString());
                    hideProgress();
                    toast("提交失败，请检查网络");
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
