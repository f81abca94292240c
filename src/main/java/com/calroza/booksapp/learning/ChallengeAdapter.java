/*
 * Shows a list of challenge cards in a RecyclerView. setChallenges supplies the list and rebinds
 * everything, onCreateViewHolder inflates item_challenge into a ChallengeViewHolder, and
 * onBindViewHolder hands each position to bindChallenge. Each card shows either a study progress
 * bar or a star rating, plus a lock overlay when needed. When no user id is stored, progress,
 * stars and locks come from shared preferences under StudyManager's key prefix; otherwise they
 * come from the challenge's server fields. Taps are passed on as adapter positions to the
 * OnItemClickListener that was current when each holder was created.
 */
package com.calroza.booksapp.learning;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.Group;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;
import com.willy.ratingbar.ScaleRatingBar;

import java.util.List;

public class ChallengeAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied; it stays null until setChallenges is called, and getItemCount
     * reports that as zero items.
     */
    private List<ChallengeListResponse.Challenge> challenges;
    /**
     * Read only in inflateViewHolder, so holders built before setOnItemClickListener keep whatever
     * listener was set at that time.
     */
    private OnItemClickListener itemClickListener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and it ignores
        // viewType.
        bindChallenge((ChallengeViewHolder) holder,position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    void setChallenges(List<ChallengeListResponse.Challenge> challenges) {
        this.challenges = challenges;
        // Rebinds every visible item, which also refreshes the edge margins that depend on the
        // list size.
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @NonNull
    public ChallengeViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_challenge, parent, false);
        // The listener is captured now, so a later setOnItemClickListener call does not reach this
        // holder.
        return new ChallengeViewHolder(view,itemClickListener);
    }

    public void bindChallenge(@NonNull ChallengeViewHolder viewHolder, int position) {
        Context context = viewHolder.itemView.getContext();
        // Margins are reset on every bind because recycled holders move between edge and middle
        // positions: 16dp on the outer side of the first and last card, 8dp elsewhere. A one-item
        // list gets 16dp on both sides.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
        layoutParams.leftMargin = Utils.dp2px(context,position==0?16.0F:8.0F);
        layoutParams.rightMargin = Utils.dp2px(context,position ==challenges.size() -1?16.0F:8.0F);
        viewHolder.itemView.setLayoutParams(layoutParams);

        ChallengeListResponse.Challenge challenge = challenges.get(position);
        GlideUtil.loadImage(context,challenge.image,viewHolder.coverImage);
        viewHolder.titleText.setText(challenge.challenge_name);
        // A server progress of -1 selects the rating layout; any other value selects the progress
        // layout.
        if (challenge.progress != -1) {
            // Defaults to the locally saved step, or 0 when nothing was saved.
            int progress = PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "progress", 0);
            /*关联未登录，用未登录的进度来本地代替服务器返回进度*/
            if (PreferenceUtil.getLongLoginUserId(context) != -1) {
                progress = challenge.progress;
            }
            viewHolder.studyGroup.setVisibility(View.VISIBLE);
            viewHolder.ratingBar.setVisibility(View.GONE);
            // Steps map to fixed percentages: 1 gives 30%, 2 gives 60% and 3 gives 100%; any other
            // step, including 0, shows 0%.
            if (progress == 1) {
                viewHolder.progressText.setText(Utils.format("%d%%", 30));
                viewHolder.progressBar.setProgress(30);
            } else if (progress == 2) {
                viewHolder.progressText.setText(Utils.format("%d%%", 60));
                viewHolder.progressBar.setProgress(60);
            } else if (progress == 3) {
                viewHolder.progressText.setText(Utils.format("%d%%", 100));
                viewHolder.progressBar.setProgress(100);
            } else {
                viewHolder.progressText.setText(Utils.format("%d%%", 0));
                viewHolder.progressBar.setProgress(0);
            }
        } else {
            viewHolder.studyGroup.setVisibility(View.GONE);
            viewHolder.ratingBar.setVisibility(View.VISIBLE);

            // With no stored user id, stars come from preferences keyed by task type, and task
            // types other than the three listed skip setRating.
            if (PreferenceUtil.getLongLoginUserId(context) == -1) {
                switch (challenge.task_type) {
                    case "词汇挑战":
                        viewHolder.ratingBar.setRating(PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "词汇挑战star", 0));
                        break;
                    case "阅读理解":
                        viewHolder.ratingBar.setRating(PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "阅读理解star", 0));
                        break;
                    case "趣味配音":
                        viewHolder.ratingBar.setRating(PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "趣味配音star", 0));
                        break;
                    default:
                        break;
                }
            } else {
                viewHolder.ratingBar.setRating(challenge.star);
            }
        }

        /*未登录时用本地记录判断关卡锁：完成“词汇挑战”解锁阅读理解，完成“阅读理解”解锁趣味配音；已订购且未锁定时不显示锁*/
        int unlock = challenge.is_locked;
        if (PreferenceUtil.getLongLoginUserId(context) == -1) {
            switch (challenge.task_type) {
                case "词汇挑战":
                    unlock = PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "progress", 0) == 3 ? 0 : challenge.is_locked;
                    break;
                case "阅读理解":
                    unlock = PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "词汇挑战star", 0) >= 1 ? 0 : challenge.is_locked;
                    break;
                case "趣味配音":
                    unlock = PreferenceUtil.getSharePref(context, StudyManager.getInstance().getPrefKeyPrefix() + "阅读理解star", 0) >= 1 ? 0 : challenge.is_locked;
                    break;
                default:
                    break;
            }
        }
        // The lock is hidden only when the challenge is bought and unlock is 0 or below. Example:
        // logged out, is_buy 1, is_locked 1, task "阅读理解" with saved "词汇挑战star" 2 gives unlock 0
        // and no lock; with is_buy 0 the lock shows anyway.
        viewHolder.lockGroup.setVisibility(challenge.is_buy != 0 && unlock <= 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return challenges == null ? 0 : challenges.size();
    }

    /**
     * Looks up the card's subviews once per inflated view, so binding does not search the layout
     * again.
     */
    static class ChallengeViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        Group lockGroup;
        TextView titleText;
        Group studyGroup;
        TextView progressText;
        ProgressBar progressBar;
        ScaleRatingBar ratingBar;

        ChallengeViewHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.iv_item_pic);
            lockGroup = itemView.findViewById(R.id.gp_lock);
            titleText = itemView.findViewById(R.id.tv_item_title);
            studyGroup = itemView.findViewById(R.id.group_study);
            progressText = itemView.findViewById(R.id.tv_study_progress);
            progressBar = itemView.findViewById(R.id.progress_study);
            ratingBar = itemView.findViewById(R.id.rating_item);

            // Clicks go through handleClick, which skips the call when no listener was given.
            itemView.setOnClickListener(v -> handleClick(itemClickListener,v));
        }

        private void handleClick(OnItemClickListener itemClickListener, View v) {
            if (itemClickListener!=null) {
                // getAdapterPosition gives the holder's current place in the adapter; RecyclerView
                // reports NO_POSITION (-1) while that place is pending.
                itemClickListener.onItemClick(getAdapterPosition());
            }
        }
    }
}
