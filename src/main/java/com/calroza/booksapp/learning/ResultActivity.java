package com.calroza.booksapp.learning;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;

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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ButterKnife.bind(this);
    }

    void nextLink() {
        finish();
    }

    void updateLatter() {
        aniLayout.setVisibility(View.GONE);
    }
}
