/*
 * Runs a lesson's word step one word at a time. It reads the step's word list as JSON from the
 * lesson's folder, found by the lesson id that StudyManager holds, then shows each word's text,
 * counter and picture and plays its sound. The index field is shared: showWord sets it, and
 * playAudio and the next button read it. Tapping next past the last word opens ResultActivity with
 * link "word" and closes this screen.
 */
package com.calroza.booksapp.learning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.calroza.booksapp.model.Exercise;
import com.calroza.booksapp.util.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.FileUtil;
import com.jalrorix.util.Logger;

import java.io.IOException;
import java.util.List;

/**
 * The word step: the words that LoadingActivity saved, one at a time with their picture and sound.
 */
public class VocabularyActivity extends BaseActivity {
    private List<Exercise> exercises;
    private long lessonItemId;
    private int index;
    private ImageView wordImage;
    private TextView wordText;
    private TextView indexText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary);
        wordImage = findViewById(R.id.iv_word);
        wordText = findViewById(R.id.tv_word);
        indexText = findViewById(R.id.tv_index);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.iv_voice).setOnClickListener(v -> playAudio());
        findViewById(R.id.tv_next).setOnClickListener(v -> showWord(index + 1));
        // The lesson must already be set in StudyManager before this screen opens, since its id
        // names the folder every file here is read from.
        lessonItemId = ((ChallengeListResponse.Study) StudyManager.getInstance().getCurrentStudy()).milesson_item_id;
        try {
            // "word" has no slash, so getLessonFile uses it as the file name itself rather than
            // its MD5.
            String json = FileUtil.FileToString(AppConfig.getLessonFile("word", lessonItemId), "utf-8");
            exercises = new Gson().fromJson(json, new TypeToken<List<Exercise>>() {
            }.getType());
        } catch (IOException e) {
            // On a read failure the screen closes at once; the return keeps showWord(0) from
            // touching the unread list.
            Logger.e(e, e.toString());
            toast("资源准备异常");
            finish();
            return;
        }
        showWord(0);
    }

    /** Past the last word the step is done. */
    private void showWord(int index) {
        this.index = index;
        // Reaching the size means the last word was passed. With 5 words, next on the fifth calls
        // showWord(5) and opens the result, and an empty list goes straight there.
        if (index == exercises.size()) {
            Intent intent = new Intent(this, ResultActivity.class);
            intent.putExtra("link", "word");
            startActivity(intent);
            finish();
            return;
        }
        Exercise.Question question = exercises.get(index).question;
        wordText.setText(question.text);
        // The counter is one-based: index 0 of 5 words shows "1/5".
        indexText.setText((index + 1) + "/" + exercises.size());
        // A picture value containing a slash maps to its MD5-named copy in the lesson folder; any
        // other value is taken as a file name there.
        GlideUtil.loadImage(this, AppConfig.getLessonFile(question.image, lessonItemId), wordImage);
        playAudio();
    }

    /**
     * Plays the sound of whichever word index points at, both when a word is shown and when the
     * voice button is tapped.
     */
    private void playAudio() {
        String audio = exercises.get(index).question.audio;
        getExoUtil().play(Uri.fromFile(AppConfig.getLessonFile(audio, lessonItemId)));
    }
}
