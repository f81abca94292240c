/*
 * Records a voice into one cache WAV through WavRecorder, optionally over a looping background
 * music played at the seek bar's volume, then lets the take be replayed, trimmed and exported. The
 * recorder field being non-null means recording is under way, and play, cut mode and save refuse
 * to act while it is. The player field holds one playback session. Two Handler runnables poll
 * every 100 ms: recordingTick pulls audio and feeds both wave views and the time, and playingTick
 * moves the played mark. The levels list holds one loudness per 100 ms; NewWaveView shows it and
 * cut trims it in step with the file.
 */
package com.jalrorix.hfx.ui;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.view.MarqueeTextView;
import com.jalrorix.ffmpeg.FfmpegUtil;
import com.google.android.exoplayer.lib.MediaInfoFormatter;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.WavRecorder;
import com.jalrorix.hfx.view.NewWaveView;
import com.jalrorix.hfx.view.RecordWaveView;
import com.jalrorix.tools.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Records a story (extra title) over a background music chosen from the server's list, at a volume
 * of its own; the recording can be played, recorded anew, cut to a part, and saved, mixed with the
 * music, for SaveAudioActivity.
 */
public class StoryRecordActivity extends BaseActivity {
    View statusBarLayout;
    ImageView back;
    MarqueeTextView title;
    RecyclerView voiceBgRecyclerView;
    ImageView enterCutMode;
    RecordWaveView recordWaveView;
    SeekBar seekbar;
    TextView volume;
    NewWaveView waveView;
    ImageView playController;
    TextView playControllerTv;
    TextView recordTimeTv;
    ImageView recImg;
    TextView recText;
    ImageView resetImage;
    ImageView recBtn;
    TextView saveTv;
    ImageView saveImg;
    TextView menuText1;
    FrameLayout menu1;
    ImageView menuImg1;
    LinearLayout recordLayout;
    LinearLayout confirmCutLayout;

    private final Handler handler = new Handler();
    private final List<JsonObject> musics = new ArrayList<>();
    private int chosen = -1;
    private File music;
    private MediaPlayer musicPlayer;
    private WavRecorder recorder;
    private MediaPlayer player;
    private List<Integer> levels = new ArrayList<>();
    private File recording;
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_story_record);
        ButterKnife.bind(this);
        // The recording always lives at this one cache path; deleting it here means a fresh
        // activity starts with nothing recorded, which play, cut mode and save check through
        // recording.exists().
        recording = new File(getCacheDir(), "story.wav");
        recording.delete();
        title.setText(getIntent().getStringExtra("title"));
        back.setOnClickListener(v -> finish());
        menuText1.setText("背景音乐：无");
        // The seek bar is read as a percentage: progress 50 gives a player volume of 0.5, both
        // here and when a later recording starts the music.
        seekbar.setProgress(50);
        volume.setText("50%");
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volume.setText(progress + "%");
                // A music player exists only while recording, so moving the bar at other times
                // changes just the text and the value read later.
                if (musicPlayer != null) {
                    musicPlayer.setVolume(progress / 100f, progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        voiceBgRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        voiceBgRecyclerView.setAdapter(new MusicAdapter());
        // The request runs on the io scheduler and its result is handled on the main thread; the
        // disposable is kept so onDestroy can drop it.
        loading = ApiHandler.getBaseApi().commonJsonGet(AppConfig.getBaseUrl() + "/api/hfx/music")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    // Expects data.list to be an array of objects, each with the name, id and url
                    // that the adapter and chooseMusic read.
                    for (JsonElement item : json.getAsJsonObject("data").getAsJsonArray("list")) {
                        musics.add(item.getAsJsonObject());
                    }
                    voiceBgRecyclerView.getAdapter().notifyDataSetChanged();
                }, e -> toast("网络错误，请稍后重试"));
    }

    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(getLayoutInflater().inflate(R.layout.hfx_item_text, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            text.setText(musics.get(position).get("name").getAsString());
            text.setSelected(position == chosen);
            // getAdapterPosition is read at click time instead of capturing position, because the
            // holder may since have been rebound to another item.
            text.setOnClickListener(v -> chooseMusic(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return musics.size();
        }
    }

    // a second tap on the chosen music goes back to none; a music is downloaded before it counts
    private void chooseMusic(int position) {
        // The music cannot change during recording, since the music player was set up from the
        // file when recording started.
        if (recorder != null) {
            return;
        }
        chosen = position == chosen ? -1 : position;
        // The previous file is forgotten at once, so until the new download finishes, a recording
        // starts without music.
        music = null;
        menuText1.setText("背景音乐：无");
        voiceBgRecyclerView.getAdapter().notifyDataSetChanged();
        if (chosen < 0) {
            return;
        }
        JsonObject item = musics.get(chosen);
        // The file name carries the item's id, so each music has its own cache file.
        File file = new File(getCacheDir(), "music_" + item.get("id").getAsString());
        AppConfig.downloadFile(this, item.get("url").getAsString(), file.getAbsolutePath(), new AppConfig.DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long current, long total) {
            }

            @Override
            public void onFinish(boolean result) {
                if (!result) {
                    toast("背景音乐下载失败");
                } else if (chosen >= 0 && musics.get(chosen) == item) {
                    music = file;
                    menuText1.setText("背景音乐：" + item.get("name").getAsString());
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    void enterCutMode() {
        // Cutting needs a finished recording; playback is stopped first so the player is not
        // holding the file that cut replaces.
        if (recorder != null || !recording.exists()) {
            toast("请先录音");
            return;
        }
        stopPlaying();
        waveView.setCutMode(true);
        confirmCutLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    void onClick(View v) {
        int id = v.getId();
        // The record button toggles: with no recorder it asks for the microphone permission and
        // starts recording in the callback, otherwise it stops recording.
        if (id == R.id.recBtn) {
            if (recorder == null) {
                PermissionUtil.requestPermission(this, this::startRecording, Manifest.permission.RECORD_AUDIO);
            } else {
                stopRecording();
            }
        } else if (id == R.id.playController) {
            play();
        } else if (id == R.id.resetImage) {
            // Reset stops recording and playback before deleting the file, then hands a new empty
            // list to waveView so both views are blank and the time shows zero.
            stopRecording();
            stopPlaying();
            recording.delete();
            levels = new ArrayList<>();
            waveView.setLevels(levels);
            recordWaveView.clear();
            recordTimeTv.setText("00:00");
        } else if (id == R.id.saveImg) {
            save();
        } else if (id == R.id.confirmCutBtn) {
            // The cut edges are fractions of the wave view's width, 0 to 1, which cut turns into
            // times in the recording.
            cut(waveView.getCutStart(), waveView.getCutEnd());
            leaveCutMode();
        } else if (id == R.id.cancelCatBtn) {
            leaveCutMode();
        }
    }

    private void startRecording() {
        stopPlaying();
        recorder = new WavRecorder();
        try {
            recorder.start(recording);
        } catch (IOException | RuntimeException e) {
            // On failure the field is cleared so the activity stays in the not-recording state and
            // the button can be pressed again.
            recorder = null;
            toast("无法录音，请检查麦克风");
            return;
        }
        // A new list rather than a cleared one, since waveView may still hold the list of the
        // previous take.
        levels = new ArrayList<>();
        recordWaveView.clear();
        if (music != null) {
            musicPlayer = new MediaPlayer();
            try {
                musicPlayer.setDataSource(music.getAbsolutePath());
                musicPlayer.prepare();
                // Looping keeps the music going under recordings longer than the track.
                musicPlayer.setLooping(true);
                musicPlayer.setVolume(seekbar.getProgress() / 100f, seekbar.getProgress() / 100f);
                musicPlayer.start();
            } catch (IOException e) {
                toast("背景音乐播放失败");
            }
        }
        recImg.setImageResource(R.drawable.hfx_recording);
        recText.setText("停止");
        // Starts the 100 ms polling loop; the first read happens right away.
        handler.post(recordingTick);
    }

    private final Runnable recordingTick = new Runnable() {
        @Override
        public void run() {
            try {
                // Each tick writes 100 ms of audio (1600 samples at 16 kHz) to the file and
                // returns its peak, so one level stands for 100 ms of the take.
                int level = recorder.read(100);
                levels.add(level);
                recordWaveView.addLevel(level);
            } catch (IOException e) {
                // A read or write error ends the recording; returning without re-posting ends the
                // loop.
                stopRecording();
                return;
            }
            // Duration comes from bytes written: 32000 bytes at 2 bytes a sample and 16000 samples
            // a second give 1000 ms.
            recordTimeTv.setText(MediaInfoFormatter.formatDuration((int) recorder.getDuration()));
            handler.postDelayed(this, 100);
        }
    };

    private void stopRecording() {
        if (recorder == null) {
            return;
        }
        // The tick is removed before stop so no read reaches the released recorder.
        handler.removeCallbacks(recordingTick);
        try {
            // stop writes the WAV header with the final data size; if that throws, the file is
            // deleted because its header was never written.
            recorder.stop();
        } catch (IOException e) {
            recording.delete();
        }
        recorder = null;
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        recImg.setImageResource(R.drawable.hfx_rec);
        recText.setText("录音");
        // Gives the whole take's levels to the overview wave once recording is over.
        waveView.setLevels(levels);
    }

    private void play() {
        if (recorder != null || !recording.exists()) {
            toast("请先录音");
            return;
        }
        // A player is made once per playback session and reused to pause and resume; stopPlaying
        // releases it, so the next play prepares the file again.
        if (player == null) {
            player = new MediaPlayer();
            try {
                player.setDataSource(recording.getAbsolutePath());
                player.prepare();
            } catch (IOException e) {
                stopPlaying();
                toast("播放失败");
                return;
            }
            // At the end the player is released, so pressing play again starts from the beginning.
            player.setOnCompletionListener(mp -> stopPlaying());
        }
        if (player.isPlaying()) {
            player.pause();
            handler.removeCallbacks(playingTick);
            playController.setImageResource(R.drawable.hfx_play);
            playControllerTv.setText("播放");
        } else {
            player.start();
            handler.post(playingTick);
            playController.setImageResource(R.drawable.hfx_pause);
            playControllerTv.setText("暂停");
        }
    }

    private final Runnable playingTick = new Runnable() {
        @Override
        public void run() {
            // Played fraction is position over duration, with the duration held at 1 or more to
            // avoid dividing by zero; 1500 of 6000 ms gives 0.25.
            waveView.setPlayed((float) player.getCurrentPosition() / Math.max(1, player.getDuration()));
            recordTimeTv.setText(MediaInfoFormatter.formatDuration((int) player.getCurrentPosition()));
            handler.postDelayed(this, 100);
        }
    };

    private void stopPlaying() {
        // Works with no player too, still resetting the mark and the controls, so the callers
        // above can use it unconditionally.
        handler.removeCallbacks(playingTick);
        if (player != null) {
            player.release();
            player = null;
        }
        waveView.setPlayed(0);
        playController.setImageResource(R.drawable.hfx_play);
        playControllerTv.setText("播放");
    }

    private void leaveCutMode() {
        waveView.setCutMode(false);
        confirmCutLayout.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);
    }

    /** Keeps the part of the recording from start to end (fractions of it). */
    private void cut(float start, float end) {
        // Length in ms comes from the file size; with 10000 ms, start 0.2 and end 0.7, ffmpeg cuts
        // from 2.000 to 7.000 seconds.
        long length = WavRecorder.length(recording);
        File part = new File(getCacheDir(), "story_cut.wav");
        int result = new FfmpegUtil().ffmpegRun(new String[]{"ffmpeg", "-i", recording.getAbsolutePath(),
                "-ss", seconds((long) (length * start)), "-to", seconds((long) (length * end)), "-y", part.getAbsolutePath()});
        // Both a zero exit code and renaming the part over the recording are needed; otherwise the
        // recording and levels stay as they were.
        if (result != 0 || !part.renameTo(recording)) {
            toast("剪切失败");
            return;
        }
        // levels is trimmed by the same fractions so the wave matches the file: with 100 levels,
        // 0.2 to 0.7 keeps indexes 20 to 69.
        levels = new ArrayList<>(levels.subList((int) (levels.size() * start), (int) (levels.size() * end)));
        waveView.setLevels(levels);
        recordTimeTv.setText(MediaInfoFormatter.formatDuration((int) WavRecorder.length(recording)));
    }

    /** The recording mixed with the music at its volume, for SaveAudioActivity. */
    private void save() {
        if (recorder != null || !recording.exists()) {
            toast("请先录音");
            return;
        }
        stopPlaying();
        // Every save writes the same cache file, whose path is handed to the next screen.
        File story = new File(getCacheDir(), "story.m4a");
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.add("-i");
        command.add(recording.getAbsolutePath());
        if (music != null) {
            // -stream_loop -1 applies to the next input and repeats the music without end; amix
            // with duration=first then ends the mix with the recording.
            command.add("-stream_loop");
            command.add("-1");
            command.add("-i");
            command.add(music.getAbsolutePath());
            command.add("-filter_complex");
            // Only the music input is scaled, by the seek bar's fraction; progress 30 gives
            // volume=0.3.
            command.add("[1:a]volume=" + seekbar.getProgress() / 100f + "[m];[0:a][m]amix=inputs=2:duration=first");
        }
        command.add("-y");
        command.add(story.getAbsolutePath());
        // Without music the command only converts the recording to the output's format.
        if (new FfmpegUtil().ffmpegRun(command.toArray(new String[0])) != 0) {
            toast("保存失败");
            return;
        }
        startActivity(new Intent(this, SaveAudioActivity.class).putExtra("path", story.getAbsolutePath())
                .putExtra("title", title.getText().toString()));
    }


    private static String seconds(long ms) {
        // Locale.ROOT keeps a dot as the decimal separator whatever the device locale; 2500 ms
        // becomes 2.500.
        return String.format(Locale.ROOT, "%.3f", ms / 1000.0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping recording also releases the music player; removeCallbacksAndMessages(null)
        // clears any tick still queued.
        stopRecording();
        stopPlaying();
        handler.removeCallbacksAndMessages(null);
        if (loading != null) {
            loading.dispose();
        }
    }
}
