/*
 * onLoaded fetches the lesson from the intent's url and only then creates the player, the
 * per-sentence results and records arrays and the adapter, so every later step assumes it has run.
 * A record tap starts the microphone and mutes the clip at that sentence, Handler runnables feed
 * and end the recording, the engine scores the file on an IO thread, and the adapter redraws from
 * the shared arrays and the recording index. Once every slot is scored, the last card's finish
 * button hands everything to the save screen, and a RESULT_OK from it closes this screen.
 */
package com.jalrorix.dub;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.activity.AbsFunctionActivity;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.bean.DubVideoNewRes;
import com.jalrorix.hfx.bean.DubVideoRes;
import com.jalrorix.hfx.utils.WavRecorder;
import com.jalrorix.tools.ExoUtil;
import com.jalrorix.tools.PermissionUtil;
import com.jalrorix.util.Logger;
import com.valletix.jalrorix.aiengine.AIEngine;

import java.io.File;
import java.io.IOException;

import butterknife.ButterKnife;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The dubbing screen of a lesson's dubbing card (route /hfx/dubVideo), opened with the challenge's "url".
 * It plays the clip and lists its sentences as cards. A card records its sentence while the clip
 * plays that part without sound, until the sentence's end or a second tap; the speech engine then
 * scores it and the card shows its words coloured by score. Once every sentence is scored the
 * dubbing goes on to be saved; a submitted dubbing closes this screen too.
 */
public class DubVideoActivity extends AbsFunctionActivity {
    /**
     * Request code matched in onActivityResult to close this screen after a successful submit.
     */
    private static final int REQUEST_SAVE = 1;

    ImageView playpause;
    RecyclerView cardRecyclerView;
    ProgressBar videoProgress;
    ImageView back;
    RelativeLayout videoLayout;

    protected DubVideoRes dubVideo;
    /**
     * One slot per sentence, null until that sentence is scored; allScored and the cards read
     * these slots.
     */
    private EvalResult[] results;
    /**
     * One WAV file per sentence, set when its recording starts; a re-record reuses the same path.
     */
    private File[] records;
    private SimpleExoPlayer player;
    private final Handler handler = new Handler();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private SentenceAdapter adapter;
    // the sentence being recorded (-1 for none) and the microphone filling its WAV file
    private int recording = -1;
    private WavRecorder recorder;
    /**
     * Uptime at the recording's start; readMicrophone measures from it how much audio is due.
     */
    private long recordStart;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dub_activity_video);
        ButterKnife.bind(this);
        back.setOnClickListener(v -> onBackPressed());
        playpause.setOnClickListener(v -> playPause());
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The intent's url is fetched as given; a failure leaves the screen without player or
        // cards.
        disposables.add(ApiHandler.getBaseApi().commonJsonGet(getIntent().getStringExtra("url"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLoaded, throwable -> {
                    Logger.e(throwable, throwable.toString());
                    toast("您的网络状况较差，请检查网络连接。");
                }));
    }

    private void onLoaded(JsonObject json) {
        DubVideoNewRes res = new Gson().fromJson(json, DubVideoNewRes.class);
        // Any retcode but SUCC stops here with the server's description, leaving dubVideo null.
        if (!TextUtils.equals(res.retcode, "SUCC")) {
            toast(res.description);
            return;
        }
        dubVideo = res.data;
        // Both arrays are sized to the sentence list, so their indexes match card positions.
        results = new EvalResult[dubVideo.sentences.size()];
        records = new File[dubVideo.sentences.size()];
        player = ExoUtil.newPlayer(this, Uri.parse(dubVideo.video_url));
        player.setVideoTextureView((TextureView) findViewById(R.id.texture_view));
        // The progress tick is posted only now because it dereferences the player on every run.
        handler.post(progressTick);
        adapter = new SentenceAdapter();
        cardRecyclerView.setAdapter(adapter);
    }

    /** An ended clip plays again from its start. */
    private void playPause() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_ENDED) {
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(!player.getPlayWhenReady());
        }
    }

    // the clip's progress and the play/pause icon, five times a second
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            long duration = player.getDuration();
            // While the duration is unknown (not positive), the bar shows 0 of 100 instead of
            // casting a negative value.
            videoProgress.setMax(duration > 0 ? (int) duration : 100);
            videoProgress.setProgress(duration > 0 ? (int) player.getCurrentPosition() : 0);
            // A clip that reached its end counts as paused even though playWhenReady stays true,
            // so the play icon shows.
            boolean playing = player.getPlayWhenReady() && player.getPlaybackState() != Player.STATE_ENDED;
            playpause.setImageResource(playing ? R.drawable.new_pause_video : R.drawable.new_play_video);
            handler.postDelayed(this, 200);
        }
    };

    /** A card's record button: records its sentence, or stops the recording early. */
    private void onRecordClick(int position) {
        // Tapping the card being recorded stops it; tapping another card during a recording is
        // ignored; with no recording, microphone permission is asked before starting.
        if (recording == position) {
            stopRecording();
        } else if (recording == -1) {
            PermissionUtil.requestPermission(this, () -> startRecording(position), Manifest.permission.RECORD_AUDIO);
        }
    }

    private void startRecording(int position) {
        DubVideoRes.Sentence sentence = dubVideo.sentences.get(position);
        // The file name is fixed per item and sentence, so recording again writes to the same
        // path.
        records[position] = new File(getFilesDir(), "dub_" + dubVideo.milesson_item_id + "_" + position + ".wav");
        recorder = new WavRecorder();
        try {
            // If the recorder cannot start, recording stays -1 and nothing else changes.
            recorder.start(records[position]);
        } catch (IOException e) {
            Logger.e(e, e.toString());
            toast("无法录音");
            return;
        }
        recording = position;
        recordStart = SystemClock.uptimeMillis();
        // The clip plays muted from the sentence's start, so the user sees the scene without its
        // sound.
        player.setVolume(0);
        player.seekTo(sentence.start);
        player.setPlayWhenReady(true);
        handler.postDelayed(recordTick, 100);
        // Auto-stop after the sentence's length: a sentence from 2000 to 5500 ms stops 3500 ms
        // after starting.
        handler.postDelayed(stopAction, sentence.end - sentence.start);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pulls microphone data into the file every 100 ms until stopRecording removes it.
     */
    private final Runnable recordTick = new Runnable() {
        @Override
        public void run() {
            readMicrophone();
            handler.postDelayed(this, 100);
        }
    };

    private final Runnable stopAction = this::stopRecording;

    /** Writes what the microphone heard since the recording's last read. */
    private void readMicrophone() {
        try {
            // Reads the time since the start not yet covered by the recorder's duration; for
            // example, 1000 ms elapsed with 900 ms recorded reads 100. Math.max keeps the amount
            // from going negative.
            recorder.read((int) Math.max(0, SystemClock.uptimeMillis() - recordStart - recorder.getDuration()));
        } catch (IOException e) {
            Logger.e(e, e.toString());
        }
    }

    private void stopRecording() {
        // Both runnables are removed first, so a manual stop is not followed by the timed stop,
        // which would run stopRecording a second time.
        handler.removeCallbacks(recordTick);
        handler.removeCallbacks(stopAction);
        // A last read takes in the audio since the previous tick before the file is closed.
        readMicrophone();
        player.setPlayWhenReady(false);
        player.setVolume(1);
        // The index is kept before recording resets, so scoring knows which sentence it was.
        int position = recording;
        recording = -1;
        try {
            recorder.stop();
        } catch (IOException e) {
            Logger.e(e, e.toString());
        }
        adapter.notifyDataSetChanged();
        score(position);
    }

    /** The speech engine scores the recording against the sentence's text. */
    private void score(int position) {
        String text = dubVideo.sentences.get(position).text;
        File record = records[position];
        // AIEngine.evaluate runs on an IO thread; its JSON answer is parsed into an EvalResult.
        disposables.add(Observable.fromCallable(() -> new Gson().fromJson(AIEngine.evaluate(text, record), EvalResult.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Storing and then redrawing every card also re-evaluates the finish button on
                    // the last card.
                    results[position] = result;
                    adapter.notifyDataSetChanged();
                }, throwable -> {
                    // A failure leaves the slot as it was, so an unscored sentence keeps the
                    // finish button hidden.
                    Logger.e(throwable, throwable.toString());
                    toast("评分失败，请重新录音");
                }));
    }

    private boolean allScored() {
        for (EvalResult result : results) {
            if (result == null) {
                return false;
            }
        }
        return true;
    }

    /** The screen that saves the dubbing. */
    protected Class<?> saveScreen() {
        // Overriding this changes which save screen saveDubbing starts; the extras stay the same.
        return DubSaveVideoActivity.class;
    }

    private void saveDubbing() {
        String[] paths = new String[records.length];
        for (int i = 0; i < records.length; i++) {
            // Every record is set here, since a slot gets a result only after its recording was
            // made.
            paths[i] = records[i].getPath();
        }
        Gson gson = new Gson();
        // The extra names match what DubSaveVideoActivity.onCreate reads: lesson and results as
        // JSON, recordings as paths.
        startActivityForResult(new Intent(this, saveScreen()).putExtra("dub_video", gson.toJson(dubVideo))
                .putExtra("results", gson.toJson(results)).putExtra("records", paths), REQUEST_SAVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a submitted dubbing returns RESULT_OK; backing out of the save screen keeps this
        // screen open.
        if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving mid-recording stops it, which also sends the partial take to be scored.
        if (recording != -1) {
            stopRecording();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the progress tick, the recording tick and the timed stop in one call.
        handler.removeCallbacksAndMessages(null);
        disposables.dispose();
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    /** The sentence cards: text (or its scored words), score, record and, once all are scored, finish. */
    private class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dub_item_sentence, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            EvalResult result = results[position];
            holder.indexView.setText((position + 1) + "/" + getItemCount());
            holder.textView.setText(dubVideo.sentences.get(position).text);
            // An unscored card shows the plain sentence; a scored one swaps it for the list of its
            // scored words.
            holder.textView.setVisibility(result == null ? View.VISIBLE : View.GONE);
            holder.wordList.setVisibility(result == null ? View.GONE : View.VISIBLE);
            if (result != null) {
                holder.wordList.setAdapter(new WordAdapter(result.details, true));
            }
            holder.scoreView.setText(result == null ? "" : result.overall + "分");
            // Label order: the card being recorded reads stop, an unscored one record, a scored
            // one re-record.
            holder.recordBtn.setText(recording == position ? "停止" : result == null ? "录音" : "重录");
            // getAdapterPosition is read at click time because the bound position can be stale
            // after changes.
            holder.recordBtn.setOnClickListener(v -> onRecordClick(holder.getAdapterPosition()));
            // Finish shows only on the last card, and only when every slot is scored and no
            // recording runs.
            holder.finishBtn.setVisibility(allScored() && recording == -1 && position == getItemCount() - 1 ? View.VISIBLE : View.GONE);
            holder.finishBtn.setOnClickListener(v -> saveDubbing());
        }

        @Override
        public int getItemCount() {
            return dubVideo.sentences.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView indexView;
            TextView textView;
            RecyclerView wordList;
            TextView scoreView;
            TextView recordBtn;
            TextView finishBtn;

            Holder(View view) {
                super(view);
                indexView = view.findViewById(R.id.sentence_index);
                textView = view.findViewById(R.id.sentence_text);
                wordList = view.findViewById(R.id.word_list);
                wordList.setLayoutManager(new AutoLineFeedLayoutManager(view.getContext(), true));
                scoreView = view.findViewById(R.id.sentence_score);
                recordBtn = view.findViewById(R.id.record_btn);
                finishBtn = view.findViewById(R.id.finish_btn);
            }
        }
    }
}
