/*
 * Marks one study step done and shows how far the lesson has come. From "link" it finds the step's
 * position, saves a done flag for that step under its item_id plus type, raises the lesson's local
 * progress count, colours the step markers and names the next step. nextLink opens that next
 * step's screen or, after the last step, just closes.
 */
package com.calroza.booksapp.learning;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.ChallengeListResponse.Study.StudyItem;
import com.jalrorix.util.PreferenceUtil;

import java.util.List;

import butterknife.ButterKnife;

/**
 * The end of a lesson step; "link" names the step that was done.
 */
public class ResultActivity extends BaseActivity {
    ImageView image;
    TextView text1;
    TextView text2;
    TextView index1;
    TextView index2;
    TextView index3;
    TextView index_text1;
    TextView index_text2;
    TextView index_text3;
    TextView line1;
    TextView line2;
    Button btn;
    ConstraintLayout aniLayout;
    TextView first_text;
    TextView first_text2;
    ImageView score;

    private List<StudyItem> studyItems;
    /**
     * The position of the step just done; it also indexes names and icons.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
        String link = getIntent().getStringExtra("link");
        String[] names = {getString(R.string.string_study_word), getString(R.string.string_read_book), getString(R.string.string_look_video)};
        int[] icons = {R.drawable.icon_study_word, R.drawable.icon_read_book, R.drawable.icon_look_video};
        // the steps come in the order word, reading, video, as LoadingActivity has them
        studyItems = StudyManager.getInstance().getStudyItems();
        // Moves forward to the first step whose type equals link.
        while (!studyItems.get(index).type.equals(link)) {
            index++;
        }
        StudyItem item = studyItems.get(index);
        // First is true only while the step's flag is still 0; the flag is set to 1 straight
        // after, so later visits are not first.
        boolean first = PreferenceUtil.getSharePref(this, item.item_id + item.type, 0) == 0;
        PreferenceUtil.setSharePref(this, item.item_id + item.type, 1);
        // the local progress of the lesson's card is the number of steps reached
        String progressKey = StudyManager.getInstance().getPrefKeyPrefix() + "progress";
        // Only ever raised. Example: finishing reading at index 1 stores 2, and redoing the word
        // step at index 0 later leaves it at 2.
        if (PreferenceUtil.getSharePref(this, progressKey, 0) < index + 1) {
            PreferenceUtil.setSharePref(this, progressKey, index + 1);
        }
        image.setImageResource(icons[index]);
        text1.setText("完成了" + names[index]);
        TextView[] indexes = {index1, index2, index3};
        TextView[] lines = {line1, line2};
        // Step i takes its colour from its own done flag, and the line before it, lines[i - 1],
        // takes the same colour.
        for (int i = 0; i < studyItems.size(); i++) {
            StudyItem step = studyItems.get(i);
            boolean done = PreferenceUtil.getSharePref(this, step.item_id + step.type, 0) == 1;
            indexes[i].setBackgroundResource(done ? R.color.theme_color : R.color.text_gray);
            if (i > 0) {
                lines[i - 1].setBackgroundResource(done ? R.color.theme_color : R.color.text_gray);
            }
        }
        // Example: with 3 steps, index 2 is the last, so the completion text shows and the button
        // reads finished.
        if (index + 1 < studyItems.size()) {
            text2.setText("下一步：" + names[index + 1]);
        } else {
            text2.setText("本课学习完成");
            btn.setText("完成");
        }
        // a step done for the first time is celebrated until the overlay is tapped
        if (first) {
            first_text.setText("第一次完成");
            first_text2.setText(names[index]);
            aniLayout.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the lesson's next step; after the last one the lesson's guide shows again. */
    void nextLink() {
        if (index + 1 < studyItems.size()) {
            String type = studyItems.get(index + 1).type;
            // Any next type other than "reading" opens the video screen.
            startActivity(new Intent(this, type.equals("reading") ? ReadBookActivity.class : VideoActivity.class));
        }
        // Runs in both cases, so this screen never stays under the next step.
        finish();
    }

    void onAnimationLayoutClick() {
        aniLayout.setVisibility(View.GONE);
    }
}
