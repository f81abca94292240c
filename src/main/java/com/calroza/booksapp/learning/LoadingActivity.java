/*
 * Loads the current challenge's lesson JSON (from the network, or from a copy cached in
 * preferences), writes each study item's data to lesson files, and collects the media URLs those
 * items reference. It then downloads any of those files not already on disk while a progress bar
 * and rotating tips are shown. When every file is present it opens the first unfinished study
 * screen or shows a continue or completed panel. Completion flags live in shared preferences under
 * item_id followed by type. A connectivity receiver can raise a mobile-data prompt that either
 * reruns loadLesson or closes the screen, and back is ignored until loading ends.
 */
package com.calroza.booksapp.learning;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookModel;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.calroza.booksapp.model.ChallengeListResponse.Study.StudyItem;
import com.calroza.booksapp.model.Exercise;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.CommonDialog;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.jalrorix.commonlib.common.ApiHandler;
import com.jalrorix.commonlib.view.RollImageView;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;
import com.jalrorix.util.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

public class LoadingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True until checkDownloadDone runs; it gates both the mobile-data prompt and the back button.
     */
    private boolean isLoading = true;
    private StudyManager studyManager;
    /**
     * Set in loadLesson from the current challenge, it suffixes the "study_" and "urls_"
     * preference keys and locates lesson files, so it must be set before any parse or cache read.
     */
    private long lessonItemId;
    private RollImageView rollImage;
    private ImageView loadingImage;
    private ProgressBar progressBar;
    private TextView tipText;
    private Group progressGroup;
    private Group continueGroup;
    private Group completedGroup;
    /**
     * Three slots, filled by position in studyItems when the completed panel is shown.
     */
    private ImageView[] studyImages;
    private TextView[] studyTexts;
    /**
     * Parsed from data.list; onClick and checkDownloadDone read it by position, 0 to 2, so they
     * rely on it holding at least three entries.
     */
    private List<ChallengeListResponse.Study.StudyItem> studyItems;
    private List<String> tips;
    /**
     * totalResources is the size of the URL set; downloadedCount counts empty URLs, files already
     * on disk and finished downloads toward it.
     */
    private int totalResources;
    private int downloadedCount;
    private SoundPool soundPool;
    private int clickSoundId;
    private CommonDialog wifiDialog;
    /**
     * Read from the intent extra, but the receiver sets it back to true after every broadcast, so
     * a false extra suppresses the prompt for the first broadcast only.
     */
    private boolean showWifiDialog = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        initViews();
        loadLesson();
        initSound();
        Intent intent = getIntent();
        // The extra is read only after loadLesson has started, so the flag matters just for the
        // receiver registered below.
        showWifiDialog = intent.getBooleanExtra("isShowWifiDialog", true);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registering for connectivity changes delivers the current state straight away, so the
        // prompt can appear as soon as the screen opens.
        registerReceiver(networkReceiver, intentFilter);
    }

    private void initViews() {
        initWindow();
        initTitleBar();
        rollImage = findViewById(R.id.roll_image);
        loadingImage = findViewById(R.id.iv_loading);
        progressBar = findViewById(R.id.progress_loading);
        tipText = findViewById(R.id.tv_loading_tip);
        TextView continueButton = findViewById(R.id.bt_continue);
        TextView renewButton = findViewById(R.id.bt_renew);
        // Three slots matching the three study tiles in the layout.
        studyImages = new ImageView[3];
        studyTexts = new TextView[3];
        View[] views = new View[3];
        views[0] = findViewById(R.id.view1);
        views[1] = findViewById(R.id.view2);
        views[2] = findViewById(R.id.view3);
        studyImages[0] = findViewById(R.id.iv_book_study1);
        studyImages[1] = findViewById(R.id.iv_book_study2);
        studyImages[2] = findViewById(R.id.iv_book_study3);
        studyTexts[0] = findViewById(R.id.tv_book_study1);
        studyTexts[1] = findViewById(R.id.tv_book_study2);
        studyTexts[2] = findViewById(R.id.tv_book_study3);
        progressGroup = findViewById(R.id.gp_progress);
        continueGroup = findViewById(R.id.gp_continue);
        completedGroup = findViewById(R.id.gp_completed);
        continueButton.setOnClickListener(this);
        renewButton.setOnClickListener(this);
        // The three tiles share this activity's onClick with the two buttons.
        for (View view : views) {
            view.setOnClickListener(this);
        }
        showProgressViews();
        // Plays the GIF with a loop count of 1000; if it cannot be built, the static loading
        // drawable is shown instead.
        try {
            pl.droidsonroids.gif.GifDrawable gifDrawable = new pl.droidsonroids.gif.GifDrawable(getResources(), R.drawable.airport);
            gifDrawable.setLoopCount(1000);
            gifDrawable.start();
            loadingImage.setImageDrawable(gifDrawable);
        } catch (Exception e) {
            e.printStackTrace();
            loadingImage.setImageResource(R.drawable.loading_anim);
        }
    }

    // Asks for confirmation before loading over mobile data while resources are still downloading.
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The prompt appears only when Wi-Fi is down, mobile data is up, loading is still in
            // progress and the prompt is not suppressed.
            if (!wifi.isConnected() && gprs != null && gprs.isConnected() && isLoading && showWifiDialog) {
                wifiDialog = new CommonDialog(LoadingActivity.this);
                wifiDialog.setMessageText("当前网络无Wi-Fi，继续使用可能会产生相关流量费用，确认使用流量下载？")
                        .setTitleText("网络提醒").setPositiveText("确认").setNegativeText("取消")
                        .setListener(new CommonDialog.ButtonListener() {
                            @Override
                            public void onPositiveClick() {
                                wifiDialog.dismiss();
                                // Confirming reruns the whole load, which resets the download
                                // counters in downloadResources.
                                loadLesson();
                            }

                            @Override
                            public void onNegativeClick() {
                                wifiDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onMessageClick() {

                            }
                        }).show();
            } else if (wifi.isConnected()) {
                // On reconnecting to Wi-Fi, any prompt created earlier is dismissed and a toast is
                // shown.
                if (wifiDialog != null) {
                    wifiDialog.dismiss();
                    toast("已连接WiFi网络");
                }
            }
            showWifiDialog = true;
        }
    };

    @SuppressLint("NewApi")
    private void initSound() {
        // Up to 10 simultaneous streams on the music stream; the click sound is loaded once and
        // replayed by id.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        clickSoundId = soundPool.load(this, R.raw.click_voice, 1);
    }

    private void playClickSound(int soundId) {
        // Full volume on both channels, priority 0, no loop, normal rate.
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

    @Override
    public void onClick(View v) {
        // The click sound plays before any navigation, since openActivity finishes this screen.
        playClickSound(clickSoundId);
        switch (v.getId()) {
            case R.id.view1:
            case R.id.bt_renew:
                openActivity(studyItems.get(0).type);
                break;
            case R.id.bt_continue:
                StudyItem studyItem = studyItems.get(1);
                // The flag key is the item's item_id followed by its type; 0 means not done, so
                // continue opens position 1 if it is unfinished and position 2 otherwise.
                if (PreferenceUtil.getSharePref(this, studyItem.item_id + studyItem.type, 0) == 0) {
                    openActivity(studyItem.type);
                } else {
                    openActivity(studyItems.get(2).type);
                }
                break;
            case R.id.view2:
                openActivity(studyItems.get(1).type);
                break;
            case R.id.view3:
                openActivity(studyItems.get(2).type);
                break;
        }
    }

    /**
     * Returns silently when there is no current challenge, leaving the progress view showing.
     * Success goes to onLessonLoaded and any request error goes to loadCachedLesson.
     */
    private void loadLesson() {
        studyManager = StudyManager.getInstance();
        ChallengeListResponse.Challenge challenge = studyManager.getCurrentChallenge();
        if (challenge == null) {
            return;
        }
        lessonItemId = challenge.milesson_item_id;
        Disposable disposable = ApiHandler.getBaseApi().commonJsonGet(challenge.url)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLessonLoaded, this::loadCachedLesson);
        compositeDisposable.add(disposable);
    }

    private void onLessonLoaded(JsonObject jsonObject) throws Exception {
        // Only a "SUCC" retcode is cached under "study_" plus the lesson id and parsed; any other
        // code shows the server description and closes the screen.
        if (TextUtils.equals(jsonObject.get("retcode").getAsString(), "SUCC")) {
            PreferenceUtil.setSharePref(this, "study_" + lessonItemId, jsonObject.toString());
            parseLesson(jsonObject);
        } else {
            toast(jsonObject.get("description").getAsString());
            finish();
        }
    }

    /**
     * Falls back to the last successful response. An empty string means nothing was cached, so a
     * network warning toast is shown and the progress view stays.
     */
    private void loadCachedLesson(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
        String json = PreferenceUtil.getSharePref(this, "study_" + lessonItemId, "");
        if (!json.equals("")) {
            JsonObject jsonObject = new Gson().fromJson(json, JsonObject.class);
            if (jsonObject != null) {
                parseLesson(jsonObject);
            }
        } else {
            toast("您的网络状况较差，请检查网络连接。");
        }
    }

    /**
     * Marks the first size items of the manager's list as done (flag 1). For example, progress 2
     * marks positions 0 and 1. size must not exceed the list length, or get throws.
     */
    private void markItemsDone(int size) {
        List<StudyItem> items = studyManager.getStudyItems();
        for (int i = 0; i < size; i++) {
            StudyItem studyItem = items.get(i);
            PreferenceUtil.setSharePref(this, studyItem.item_id + studyItem.type, 1);
        }
    }

    private void parseLesson(JsonObject jsonObject) {
        JsonObject mainObject = jsonObject.get("data").getAsJsonObject();
        // Tips are parsed and their rotation starts before the study list, so tips show even while
        // the resource lookups run.
        tips = new Gson().fromJson(mainObject.get("tips"), new TypeToken<List<String>>() {
        }.getType());
        startTipRotation();
        studyItems = new Gson().fromJson(mainObject.get("list"), new TypeToken<List<StudyItem>>() {
        }.getType());
        // The list is stored in the manager first because markItemsDone reads it back from there.
        studyManager.setStudyItems(studyItems);
        if (studyManager != null && studyManager.getChallenges().size() != 0) {
            markItemsDone(studyManager.getChallenges().get(0).progress);
        }
        Observable<Set<String>> wordSource = null;
        Observable<Set<String>> readingSource = null;
        Observable<Set<String>> videoSource = null;
        // When a type appears more than once, the last item of that type supplies the source.
        for (StudyItem studyItem : studyItems) {
            String type = studyItem.type;
            JsonObject itemData = studyItem.data;
            if (TextUtils.equals(type, "word")) {
                wordSource = loadWords(itemData);
            }
            if (TextUtils.equals(type, "reading")) {
                readingSource = loadReading(itemData);
            }
            if (TextUtils.equals(type, "video")) {
                videoSource = loadVideo(itemData);
            }
        }
        // Unless all three types are present, no download starts and the screen stays on the
        // progress view.
        if (wordSource == null || readingSource == null || videoSource == null) {
            return;
        }
        // The three sources are cold, so their file writes and the reading request run only on
        // subscription, here on the io scheduler. zip waits for one set from each. An error in any
        // source sends control to loadCachedUrls.
        Disposable disposable = Observable.zip(wordSource, readingSource, videoSource, LoadingActivity::mergeSets)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::downloadResources, this::loadCachedUrls);
        compositeDisposable.add(disposable);
    }

    // Only word and reading resources are merged; the video set is left out.
    private static Set<String> mergeSets(Set<String> words, Set<String> readings, Set<String> videos) throws Exception {
        words.addAll(readings);
        return words;
    }

    /**
     * Uses the URL set saved by the last downloadResources call for this lesson; a null or empty
     * set ends with the network warning toast.
     */
    private void loadCachedUrls(Throwable throwable) throws Exception {
        Logger.e(throwable, throwable.toString());
        Set<String> sources = PreferenceUtil.getSharePrefSet(LoadingActivity.this, "urls_" + lessonItemId, null);
        if (sources != null && sources.size() != 0) {
            downloadResources(sources);
        } else {
            toast("您的网络状况较差，请检查网络连接。");
        }
    }

    /**
     * Writes the exercises and rating rule to lesson files, then gathers each question's image and
     * audio URL.
     */
    private Observable<Set<String>> loadWords(JsonObject itemData) {
        return Observable.just(itemData)
                .map(this::parseExercises)
                .map(LoadingActivity::collectWordUrls);
    }

    /**
     * Stores the raw exercises array and the rating_rule element as UTF-8 lesson files named by
     * "word" and "word_rating", then returns the exercises as Exercise objects.
     */
    private List parseExercises(JsonObject itemData) throws Exception {
        JsonElement element = itemData.get("exercises");
        File exerciseFile = AppConfig.getLessonFile("word", lessonItemId);
        FileUtil.StringToFile(element.toString(), exerciseFile, "utf-8");
        JsonElement ruleElement = itemData.get("rating_rule");
        File ruleFile = AppConfig.getLessonFile("word_rating", lessonItemId);
        FileUtil.StringToFile(ruleElement.toString(), ruleFile, "utf-8");
        return new Gson().fromJson(element, new TypeToken<List<Exercise>>() {
        }.getType());
    }

    private static Set<String> collectWordUrls(List exercises) throws Exception {
        // A TreeSet drops duplicates, since the same image or audio is often shared between
        // questions. Adding a null image or audio throws, which fails the zip and sends control to
        // loadCachedUrls.
        Set<String> set = new TreeSet<>();
        for (Object exercise : exercises) {
            Exercise.Question question = ((Exercise) exercise).question;
            set.add(question.image);
            set.add(question.audio);
        }
        return set;
    }

    /**
     * Two steps: read json_url from the item, then fetch that book JSON with a second GET before
     * parsing it.
     */
    private Observable<Set<String>> loadReading(JsonObject itemData) {
        return Observable.just(itemData)
                .map(LoadingActivity::getJsonUrl)
                .flatMap(LoadingActivity::fetchJson)
                .map(this::parseReadingUrls);
    }

    private static String getJsonUrl(JsonObject itemData) throws Exception {
        return itemData.get("json_url").getAsString();
    }

    private static ObservableSource<JsonObject> fetchJson(String jsonUrl) throws Exception {
        return ApiHandler.getBaseApi().commonJsonGet(jsonUrl);
    }

    /**
     * Saves the book JSON as the reading lesson file. It then collects each page's image URL and,
     * for each track, the high-quality mp3 when it is non-empty, otherwise the plain mp3.
     */
    private Set<String> parseReadingUrls(JsonObject bookJson) throws Exception {
        File bookFile = AppConfig.getLessonFile("reading", lessonItemId);
        FileUtil.StringToFile(bookJson.toString(), bookFile, "utf-8");
        BookModel bookModel = new Gson().fromJson(bookJson, BookModel.class);
        Set<String> set = new TreeSet<>();
        for (BookModel.BookPage page : bookModel.bookpage) {
            set.add(page.page_url);
            for (BookModel.ReadingTrack trackInfo : page.track_info) {
                set.add(TextUtils.isEmpty(trackInfo.mp3url_hiq) ? trackInfo.mp3url : trackInfo.mp3url_hiq);
            }
        }
        return set;
    }

    private Observable<Set<String>> loadVideo(JsonObject itemData) {
        return Observable.just(itemData).map(this::parseVideoUrls);
    }

    /**
     * Saves the video item JSON as the video lesson file and returns a one-element set holding its
     * video_url.
     */
    private Set<String> parseVideoUrls(JsonObject videoJson) throws Exception {
        File videoFile = AppConfig.getLessonFile("video", lessonItemId);
        FileUtil.StringToFile(videoJson.toString(), videoFile, "utf-8");
        String videoUrl = videoJson.get("video_url").getAsString();
        Set<String> set = new TreeSet<>();
        set.add(videoUrl);
        return set;
    }

    private void downloadResources(Set<String> set) {
        // The set is saved before anything else so that a later failed lookup can still resume
        // from loadCachedUrls.
        PreferenceUtil.setSharePrefSet(this, "urls_" + lessonItemId, set);
        totalResources = set.size();
        // a second load (after the mobile-data dialog) counts every file again
        downloadedCount = 0;
        Logger.d("LoadingActivity", "资源总数: " + totalResources);
        // An empty set returns here and never reaches updateProgress, which would otherwise divide
        // by zero.
        if (totalResources == 0) return;
        FileDownloader downloader = FileDownloader.getImpl();
        List<com.liulishuo.filedownloader.BaseDownloadTask> tasks = new ArrayList<>();
        // Empty URLs and files already on disk count as done at once. For example, 10 URLs with 1
        // empty and 3 on disk give a count of 4 and 6 tasks.
        for (String url : set) {
            if (TextUtils.isEmpty(url)) {
                downloadedCount++;
            } else {
                // The target path is derived from the URL and lesson id, so a file already at that
                // path is treated as complete without being checked.
                File file = AppConfig.getLessonFile(url, lessonItemId);
                if (!file.exists()) {
                    tasks.add(downloader.create(url).setPath(file.getAbsolutePath()));
                } else {
                    downloadedCount++;
                }
            }
        }
        // When nothing needs downloading, updateProgress reaches 100 immediately and finishes
        // loading.
        if (downloadedCount == totalResources) {
            updateProgress();
        } else {
            Logger.d("LoadingActivity", "需要下载资源数: " + tasks.size());
            startDownload(tasks);
        }
    }

    /**
     * Tasks download in parallel. Each completion adds one to the count and refreshes progress. A
     * failed task is only logged and not counted, so progress stays below 100 until a later load
     * finds the file.
     */
    private void startDownload(List<com.liulishuo.filedownloader.BaseDownloadTask> tasks) {
        FileDownloadQueueSet queue = new FileDownloadQueueSet(new com.liulishuo.filedownloader.FileDownloadSampleListener() {
            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                downloadedCount++;
                updateProgress();
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                Logger.e(e, e.toString());
            }
        });
        // Per-byte progress callbacks are turned off; the bar moves only per finished file.
        queue.disableCallbackProgressTimes();
        // Each task gets one automatic retry before error is called.
        queue.setAutoRetryTimes(1);
        queue.downloadTogether(tasks);
        queue.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver and the sound pool registered in onCreate.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }

    private void showProgressViews() {
        rollImage.setVisibility(View.VISIBLE);
        progressGroup.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
    }

    private void startTipRotation() {
        // With no tips nothing is shown, and a single tip is set once without starting a timer.
        if (tips == null || tips.size() == 0) return;
        if (tips.size() == 1) {
            tipText.setText(tips.get(0));
        } else {
            // First tip shows at once, then a new one every 5 seconds on the main thread. The
            // subscription is kept in compositeDisposable.
            Disposable disposable = Observable.interval(0, 5, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(this::showRandomTip);
            compositeDisposable.add(disposable);
        }
    }

    private void showRandomTip(Long time) throws Exception {
        // Math.random is in [0, 1), so the index falls in 0 to size-1. For example, with 4 tips
        // and 0.8 the index is 3. The same tip can repeat.
        int index = (int) (Math.random() * tips.size());
        tipText.setText(tips.get(index));
    }

    /**
     * Stops the roll animation by setting its speed to 0 rather than hiding it, unlike the
     * completed view.
     */
    private void showContinueView() {
        showTitleBar();
        loadingImage.setVisibility(View.GONE);
        progressGroup.setVisibility(View.GONE);
        continueGroup.setVisibility(View.VISIBLE);
        rollImage.setSpeed(0);
    }

    private void showCompletedView() {
        showTitleBar();
        rollImage.setVisibility(View.GONE);
        loadingImage.setVisibility(View.GONE);
        progressGroup.setVisibility(View.GONE);
        completedGroup.setVisibility(View.VISIBLE);
        setTitleBarText(getResources().getString(R.string.string_book_study));
        // Fills one tile per study item by position, so more than three items would overrun the
        // three slots.
        for (int i = 0; i < studyItems.size(); i++) {
            setStudyItemIcon(studyItems.get(i).type, i);
        }
    }

    private void updateProgress() {
        // Integer percent that rounds down. For example, 4 of 10 gives 40 and 199 of 200 gives 99,
        // so 100 is reached only when every resource is counted.
        int progress = downloadedCount * 100 / totalResources;
        progressBar.setProgress(progress);
        if (progress == 100) {
            checkDownloadDone();
        }
        Logger.d("LoadingActivity", "已经下载资源数: " + downloadedCount);
    }

    /**
     * Ends loading, which enables back. With exactly three items: an unfinished position 0 opens
     * at once; otherwise a finished position 2 shows the completed panel and an unfinished one
     * shows continue. Any other size shows nothing new.
     */
    private void checkDownloadDone() {
        isLoading = false;
        if (studyItems.size() == 3) {
            StudyItem wordItem = studyItems.get(0);
            if (PreferenceUtil.getSharePref(this, wordItem.item_id + wordItem.type, 0) == 0) {
                openActivity(wordItem.type);
            } else {
                StudyItem videoItem = studyItems.get(2);
                if (PreferenceUtil.getSharePref(this, videoItem.item_id + videoItem.type, 0) == 1) {
                    showCompletedView();
                } else {
                    showContinueView();
                }
            }
        }
    }

    /**
     * Unknown types leave the slot's image and text unchanged.
     */
    private void setStudyItemIcon(String type, int index) {
        switch (type) {
            case "word":
                studyImages[index].setImageResource(R.drawable.icon_study_word);
                studyTexts[index].setText(R.string.string_study_word);
                break;
            case "reading":
                studyImages[index].setImageResource(R.drawable.icon_read_book);
                studyTexts[index].setText(R.string.string_read_book);
                break;
            case "video":
                studyImages[index].setImageResource(R.drawable.icon_look_video);
                studyTexts[index].setText(R.string.string_look_video);
                break;
        }
    }

    /**
     * Records the study start time in GuideActivity's static field, then opens the screen for the
     * type and closes this one. An unknown type does nothing.
     */
    private void openActivity(String type) {
        Intent intent = null;
        switch (type) {
            case "word":
                intent = new Intent(this, VocabularyActivity.class);
                break;
            case "reading":
                intent = new Intent(this, ReadBookActivity.class);
                break;
            case "video":
                intent = new Intent(this, VideoActivity.class);
                break;
        }
        if (intent != null) {
            GuideActivity.studyStartTime = System.currentTimeMillis();
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while resources are still loading.
        if (isLoading) return;
        super.onBackPressed();
    }
}
