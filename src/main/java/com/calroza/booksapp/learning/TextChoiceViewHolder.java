/*
 * Holds the views of one text-choice row, looked up once from the row layout. These are the option
 * text, its tap target, the correct and error flags shown when tapped, and the correct-flag image
 * shown when a payload update reveals a right answer.
 */
package com.calroza.booksapp.learning;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.R;

class TextChoiceViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    View correctFlag;
    View errorFlag;
    final ExerciseChallengeFragment fragment;
    ImageView correctFlagImage;
    LinearLayout textLayout;

    public TextChoiceViewHolder(ExerciseChallengeFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        textView = itemView.findViewById(R.id.tv_text);
        correctFlag = itemView.findViewById(R.id.view_correct_flag);
        errorFlag = itemView.findViewById(R.id.view_error_flag);
        correctFlagImage = itemView.findViewById(R.id.iv_correct_flag);
        textLayout = itemView.findViewById(R.id.tv_text_layout);
    }
}
