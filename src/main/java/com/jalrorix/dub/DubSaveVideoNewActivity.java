package com.jalrorix.dub;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.bean.DubVideoRatingRule;
import com.jalrorix.util.PreferenceUtil;

/**
 * The save screen with the score panel: the sentences' mean fluency, pronunciation and integrity,
 * their total by the rating rule, and its stars. The total is the score sent; a logged-out user's
 * stars are kept on the device.
 */
public class DubSaveVideoNewActivity extends DubSaveVideoActivity {
    private static final int[] STARS = {R.drawable.dub_star_0, R.drawable.dub_star_1, R.drawable.dub_star_2, R.drawable.dub_star_3};

    ScrollView scrollView;
    ImageView scoreImg;
    TextView scoreText;
    ProgressBar fluencyPro;
    ProgressBar pronPro;
    ProgressBar integrityPro;
    TextView fluencyScore;
    TextView pronScore;
    TextView integrityScore;
    LinearLayout buttonLayout;
    LinearLayout scoreLayout;

    private int total;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        float fluency = 0;
        float pron = 0;
        float integrity = 0;
        for (EvalResult result : results) {
            fluency += result.fluency / (float) results.length;
            pron += result.pron / (float) results.length;
            integrity += result.integrity / (float) results.length;
        }
        show(fluencyPro, fluencyScore, fluency);
        show(pronPro, pronScore, pron);
        show(integrityPro, integrityScore, integrity);
        DubVideoRatingRule rule = dubVideo.rating_rule;
        total = rule.total(fluency, integrity, pron);
        int stars = rule.stars(total);
        scoreImg.setImageResource(STARS[stars]);
        scoreText.setText(total + "分，" + stars + "颗星");
        // logged out, the lesson's dubbing card shows the stars kept on the device (StudyManager's key of this lesson)
        if (PreferenceUtil.getLongLoginUserId(this) == -1) {
            PreferenceUtil.setSharePref(this, PreferenceUtil.getLongLoginUserId(this) + "_" + dubVideo.milesson_item_id + "_趣味配音star", stars);
        }
        scoreLayout.setVisibility(View.VISIBLE);
    }

    private static void show(ProgressBar bar, TextView text, float score) {
        bar.setProgress(Math.round(score));
        text.setText(String.valueOf(Math.round(score)));
    }

    @Override
    protected int score() {
        return total;
    }
}
