/*
 * Holds the text and selectable layout of one sort segment row. The sort adapter toggles the
 * layout's selected state on tap and clears it through a payload update when that segment's text
 * is removed.
 */
package com.calroza.booksapp.learning;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.R;

class TextSortViewHolder extends RecyclerView.ViewHolder {
    TextView textView;
    final ExerciseChallengeFragment fragment;
    LinearLayout textLayout;

    public TextSortViewHolder(ExerciseChallengeFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        textView = itemView.findViewById(R.id.tv_text);
        textLayout = itemView.findViewById(R.id.tv_text_layout);
    }
}
