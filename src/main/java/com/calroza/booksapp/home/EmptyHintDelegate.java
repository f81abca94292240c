/*
 * Supplies the empty-state row of the home list: onCreateViewHolder inflates the row layout
 * through inflateEmpty, and onBindViewHolder casts the generic holder and item before bindEmpty
 * picks the hint text. The holder finds its TextView once at creation, so each bind only sets
 * text.
 */
package com.calroza.booksapp.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.EmptyItem;

/**
 * 空白提示页
 **/
public class EmptyHintDelegate extends HomeBaseAdapter {

    private Activity activity = null;

    EmptyHintDelegate(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @NonNull
    protected EmptyHintHolder inflateEmpty(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.layout_line;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new EmptyHintHolder(itemView);
    }

    /**
     * Type 0 shows the "no records yet" hint; every other type value, such as 1 or 2, gets the "no
     * works yet" hint.
     */
    protected void bindEmpty(@NonNull EmptyHintHolder holder, @NonNull EmptyItem item) {
        if(item.type == 0){
            holder.hintText.setText("暂无记录");
        }else{
            holder.hintText.setText("暂无作品");
        }
    }

    static class EmptyHintHolder extends RecyclerView.ViewHolder {
        TextView hintText;

        EmptyHintHolder(View itemView) {
            super(itemView);

            // Found once here, so a recycled holder skips the view search on each bind.
            hintText = itemView.findViewById(R.id.empty_hint);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // These casts require the owning list to route only EmptyItem objects to this delegate;
        // any other item would throw ClassCastException.
        bindEmpty((EmptyHintHolder) holder, (EmptyItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateEmpty(inflater, parent);
    }
}
