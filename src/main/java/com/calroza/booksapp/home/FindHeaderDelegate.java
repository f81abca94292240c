/*
 * Builds and binds the header row of the discover page. The layout is inflated into a
 * HeaderHolder, the title is filled from the HeaderItem, and a tap on the guide text hands the
 * item's action to dispatchAction inherited from HomeBaseAdapter.
 */
package com.calroza.booksapp.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.HeaderItem;

/**
 * 发现页的headerView
 **/
public class FindHeaderDelegate extends HomeBaseAdapter {

    FindHeaderDelegate(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected HeaderHolder inflateHeader(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.layout_find_header;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new HeaderHolder(itemView);
    }

    protected void bindHeader(@NonNull HeaderHolder holder, @NonNull HeaderItem item) {
        // A null or empty title leaves the text the view already holds, which is either the
        // layout's own text or, on a recycled holder, the title from an earlier bind.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleText.setText(item.title);
        }
        // The listener is replaced on every bind, so a recycled holder dispatches the action of
        // the item it currently shows.
        holder.guideText.setOnClickListener(view -> onHeaderClick(item, view));
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        TextView guideText;
        TextView titleText;

        HeaderHolder(View itemView) {
            super(itemView);

            guideText = itemView.findViewById(R.id.tv_guide);
            titleText = itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindHeader((HeaderHolder) holder, (HeaderItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateHeader(inflater, parent);
    }

    private void onHeaderClick(@NonNull HeaderItem item, View view) {
        dispatchAction(item.action);
    }
}
