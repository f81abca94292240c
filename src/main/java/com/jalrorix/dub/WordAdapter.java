/*
 * Shows each word of an evaluation result as a list row, coloured by its score, with an optional
 * score badge. showScore is fixed at construction and chooses both the layout that
 * createWordHolder inflates and whether bindWord shows the score view. context is taken from the
 * parent when a holder is created, so bindWord relies on createWordHolder having run first, which
 * RecyclerView ensures before any bind.
 */
package com.jalrorix.dub;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrorix.commonlib.model.EvalResult;
import com.jalrorix.hfx.R;

import java.util.List;

class WordAdapter extends RecyclerView.Adapter {

    private final List<EvalResult.Detail> details;
    private Context context;
    /**
     * Chooses the transcript layout with a visible score, or the plain word layout with the score
     * hidden.
     */
    private boolean showScore;

    WordAdapter(List<EvalResult.Detail> details, boolean showScore) {
        this.details = details;
        this.showScore = showScore;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createWordHolder(parent, viewType);
    }

    @NonNull
    public WordViewHolder createWordHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        if (showScore) {
            View view = inflater.inflate(R.layout.evaluation_layout_transcript_word, parent, false);
            return new WordViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.evaluation_layout_word, parent, false);
            return new WordViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindWord((WordViewHolder) holder, position);
    }

    public void bindWord(WordViewHolder holder, final int position) {
        final EvalResult.Detail detail = details.get(position);
        // score arrives as a string; a null or non-numeric value makes parseInt throw and the bind
        // fails.
        final int score = Integer.parseInt(detail.score);
        final int color;
        // Three bands: 75 and up, 61 to 74, and 60 or below. A score of 60 falls to the fail band
        // because the second test is strict.
        if (score >= 75) {
            color = context.getResources().getColor(R.color.hfx_score_exl);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_exl);
        } else if (score > 60) {
            color = context.getResources().getColor(R.color.hfx_score_fine);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_normal);
        } else {
            color = context.getResources().getColor(R.color.hfx_score_fail);
            holder.scoreView.setBackgroundResource(R.drawable.evaluation_word_fail);
        }
        holder.wordView.setText(detail.word);
        holder.wordView.setTextColor(color);
        // The score text is set even when the view is hidden, so switching visibility alone would
        // show a current value.
        holder.scoreView.setText(String.valueOf(score));
        if (showScore) {
            holder.scoreView.setVisibility(View.VISIBLE);
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        } else {
            holder.wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
            holder.scoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return details == null ? 0 : details.size();
    }

    class WordViewHolder extends RecyclerView.ViewHolder {

        TextView wordView;
        TextView scoreView;

        WordViewHolder(View view) {
            super(view);
            // Both views are found once per holder and reused on every bind.
            wordView = (TextView) view.findViewById(R.id.tvWord);
            scoreView = (TextView) view.findViewById(R.id.tvWordScore);
        }
    }
}
