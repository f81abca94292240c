/*
 * Supplies a bold divider row for the home list: onCreateViewHolder inflates the bold line layout
 * into a LineHolder that keeps no child views, and binding changes nothing because nothing in the
 * row depends on the item.
 */
package com.calroza.booksapp.home;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.LineItem;

/**
 * 分割线
 **/
public class LineDelegate extends HomeBaseAdapter {

    private Activity activity = null;

    LineDelegate(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @NonNull
    protected LineHolder inflateLine(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.layout_line_bold;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new LineHolder(itemView);
    }

    /**
     * Nothing is read from the LineItem, so every divider row looks exactly as the layout inflates
     * it.
     */
    protected void bindLine(@NonNull LineHolder holder, @NonNull LineItem item) {
    }

    static class LineHolder extends RecyclerView.ViewHolder {

        LineHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The cast still requires the list to route only LineItem objects to this delegate.
        bindLine((LineHolder) holder, (LineItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateLine(inflater, parent);
    }
}
