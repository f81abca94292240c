/*
 * Loads a picture book's pages for the lesson and lets the user record a WAV reading per page into
 * the cache, listen to it, delete it and move between pages. Whether a page is recorded is read
 * from its file: showPage recomputes the section bar, counter and buttons from the files, and runs
 * after every stop, delete and page change. Recording starts after microphone permission and a
 * three-second countdown; recording and listening each poll on the main handler every 100 ms.
 * submit checks that every page has a file, then stacks CommitFragment over the screen.
 */
package com.jalrorix.hfx.ui;

import android.Manifest;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookModel;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.Gson;
import com.jalrorix.commonlib.common.ApiHandler;
import com.google.android.exoplayer.lib.MediaInfoFormatter;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.utils.WavRecorder;
import com.jalrorix.hfx.view.PageImageView;
import com.jalrorix.hfx.view.RoundProgressBar;
import com.jalrorix.hfx.view.SectionProgressBar;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.tools.PermissionUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Records a picture book page by page (extras milesson_item_id, title, subtitle): each page's
 * reading is a file of its own, which can be listened to and deleted; when every page is recorded
 * the book goes to CommitFragment.
 */
public class RecordActivity extends BaseActivity {
    PageImageView imageView;
    View pageLayout;
    View pagePrev;
    View pageNext;
    TextView countdownText;
    View recordingLayout;
    ImageView recordingVolume;
    TextView recordingTime;
    View listeningLayout;
    RoundProgressBar listeningProgress;
    View controlBar;
    SectionProgressBar pageProgress;
    View controlLayout;
    RoundProgressBar recordProgress;
    TextView recordProgressText;
    TextView recordBtn;
    TextView listenBtn;
    TextView deleteBtn;
    TextView submitBtn;

    private final Handler handler = new Handler();
    /**
     * Starts empty, so recording and submitting do nothing until the book loads; the loaded page
     * list then replaces it.
     */
    private List<BookModel.BookPage> pages = new ArrayList<>();
    private int current;
    private int lessonId;
    /**
     * Non-null while a recording is open; recordCurrentPage refuses to start another while it is
     * set.
     */
    private WavRecorder recorder;
    /**
     * Non-null while a page's reading plays; stopListening releases it and sets it back to null.
     */
    private MediaPlayer player;
    private Disposable loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hfx_activity_record);
        ButterKnife.bind(this);
        lessonId = getIntent().getIntExtra("milesson_item_id", 0);
        loading = ApiHandler.getBaseApi().commonJsonGet(AppConfig.getBaseUrl() + "/api/book?milesson_item_id=" + lessonId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    BookModel book = new Gson().fromJson(json, BookModel.class);
                    // A book without pages leaves pages empty, so recording and submitting stay
                    // inert.
                    if (book.bookpage == null || book.bookpage.isEmpty()) {
                        toast(json.has("description") ? json.get("description").getAsString() : "绘本加载失败");
                        return;
                    }
                    pages = book.bookpage;
                    showPage(0);
                }, e -> toast("网络错误，请稍后重试"));
    }

    /** The file of a page's reading. */
    File pageFile(int page) {
        // Pages are numbered from 1 in the file name: page index 0 of lesson 42 is
        // record_42/page1.wav in the cache dir.
        return new File(getCacheDir(), "record_" + lessonId + "/page" + (page + 1) + ".wav");
    }

    private void showPage(int page) {
        current = page;
        GlideUtil.loadImage(this, pages.get(page).page_url, imageView);
        pagePrev.setVisibility(page > 0 ? View.VISIBLE : View.INVISIBLE);
        pageNext.setVisibility(page < pages.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // With 5 pages and files for pages 1 and 3, done is {true, false, true, false, false}, so
        // the counter reads 2/5 and the section bar marks those two.
        boolean[] done = new boolean[pages.size()];
        int recorded = 0;
        for (int i = 0; i < done.length; i++) {
            done[i] = pageFile(i).exists();
            recorded += done[i] ? 1 : 0;
        }
        pageProgress.setSections(done, page);
        recordProgress.setMax(pages.size());
        recordProgress.setProgress(recorded);
        recordProgressText.setText(recorded + "/" + pages.size());
        listenBtn.setEnabled(done[page]);
        deleteBtn.setEnabled(done[page]);
        // The record button switches to the re-record label when this page already has a file.
        recordBtn.setText(done[page] ? "重录" : "录音");
    }

    void toggleIdle() {
        // Shows or hides the control bar and the page arrows together, depending on whether the
        // control bar is visible now.
        int visibility = controlBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        controlBar.setVisibility(visibility);
        pageLayout.setVisibility(visibility);
    }

    void pagePrev() {
        if (current > 0) {
            // Playback stops first, so a reading does not keep playing over another page.
            stopListening();
            showPage(current - 1);
        }
    }

    void pageNext() {
        if (current < pages.size() - 1) {
            stopListening();
            showPage(current + 1);
        }
    }

    void recordCurrentPage() {
        // Refuses while the book has no pages or a recording is open.
        if (pages.isEmpty() || recorder != null) {
            return;
        }
        stopListening();
        PermissionUtil.requestPermission(this, () -> countdown(3), Manifest.permission.RECORD_AUDIO);
    }

    // 3, 2, 1, then the microphone opens
    private void countdown(int count) {
        // Called with 3, 2 and 1 one second apart; at 0 the number is hidden and recording begins
        // on the current page.
        countdownText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        countdownText.setText(String.valueOf(count));
        if (count > 0) {
            handler.postDelayed(() -> countdown(count - 1), 1000);
            return;
        }
        recorder = new WavRecorder();
        try {
            recorder.start(pageFile(current));
        } catch (IOException | RuntimeException e) {
            recorder = null;
            toast("无法录音，请检查麦克风");
            return;
        }
        recordingLayout.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.INVISIBLE);
        handler.post(recording);
    }

    private final Runnable recording = new Runnable() {
        @Override
        public void run() {
            try {
                // The value of read(100) is scaled from 0..32767 to the drawable level range
                // 0..10000; a read of 16384 gives level 5000.
                recordingVolume.setImageLevel(recorder.read(100) * 10000 / 32767);
            } catch (IOException e) {
                // A failed read ends the recording the same way as the stop button does.
                stopRecording();
                return;
            }
            recordingTime.setText(MediaInfoFormatter.formatDuration((int) recorder.getDuration()));
            handler.postDelayed(this, 100);
        }
    };

    void stopRecording() {
        if (recorder == null) {
            return;
        }
        handler.removeCallbacks(recording);
        try {
            recorder.stop();
        } catch (IOException e) {
            // If stopping fails, the page's file is deleted, so the page is not counted as
            // recorded.
            pageFile(current).delete();
        }
        recorder = null;
        recordingLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.VISIBLE);
        // Refreshes the counter and buttons so they include the new file.
        showPage(current);
    }

    void listenCurrentPage() {
        // Does nothing if the page has no reading or one is already playing.
        if (!pageFile(current).exists() || player != null) {
            return;
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(pageFile(current).getAbsolutePath());
            player.prepare();
        } catch (IOException e) {
            stopListening();
            toast("播放失败");
            return;
        }
        // Completion releases the player through stopListening, the same path the buttons use.
        player.setOnCompletionListener(mp -> stopListening());
        player.start();
        listeningProgress.setMax(player.getDuration());
        listeningLayout.setVisibility(View.VISIBLE);
        handler.post(listening);
    }

    private final Runnable listening = new Runnable() {
        @Override
        public void run() {
            listeningProgress.setProgress(player.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };

    void stopListening() {
        // Also runs when nothing is playing: it removes the poll and hides the layout.
        handler.removeCallbacks(listening);
        if (player != null) {
            player.release();
            player = null;
        }
        listeningLayout.setVisibility(View.GONE);
    }

    void deleteCurrentPage() {
        stopListening();
        pageFile(current).delete();
        showPage(current);
    }

    void submit() {
        List<String> files = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            // Stops at the first page without a file, tells the user its number and shows that
            // page.
            if (!pageFile(i).exists()) {
                toast("第" + (i + 1) + "页还没有录音");
                showPage(i);
                return;
            }
            files.add(pageFile(i).getAbsolutePath());
        }
        // Empty only when the book has no pages.
        if (files.isEmpty()) {
            return;
        }
        stopListening();
        Bundle args = new Bundle();
        args.putInt("milesson_item_id", lessonId);
        args.putString("title", getIntent().getStringExtra("title"));
        args.putString("subtitle", getIntent().getStringExtra("subtitle"));
        args.putString("image", pages.get(0).page_url);
        // The files are passed in page order, the order in which CommitFragment joins them.
        args.putStringArrayList("files", new ArrayList<>(files));
        CommitFragment fragment = new CommitFragment();
        fragment.setArguments(args);
        // Added over the whole content view and put on the back stack, so pressing back returns to
        // recording.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any open recording and player before the remaining handler callbacks, a pending
        // countdown among them, are cleared.
        stopRecording();
        stopListening();
        handler.removeCallbacksAndMessages(null);
        if (loading != null) {
            loading.dispose();
        }
    }
}
