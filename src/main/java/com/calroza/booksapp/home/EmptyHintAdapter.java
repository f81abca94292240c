/*
 * Binds the empty-hint row of the home list. It inflates a layout with no bound fields, and on
 * each bind makes the whole row post a new BookDetail event on the default EventBus when tapped;
 * the bound model is not read.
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
import com.calroza.booksapp.model.BookDetail;
import com.calroza.booksapp.model.EmptyHintModel;

import org.greenrobot.eventbus.EventBus;

public class EmptyHintAdapter extends HomeBaseAdapter<EmptyHintModel, EmptyHintAdapter.EmptyHintViewHolder> {
    private Activity activity;

    EmptyHintAdapter(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @NonNull
    protected EmptyHintViewHolder createEmptyHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_empty_hint, parent, false);
        return new EmptyHintViewHolder(view);
    }

    @Override
    @NonNull
    protected EmptyHintViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createEmptyHolder(inflater, parent);
    }

    protected void bindEmptyHolder(@NonNull EmptyHintViewHolder holder, @NonNull EmptyHintModel item) {
        // The listener is set again on every bind, so a recycled row keeps just one; subscribers
        // receive a freshly constructed BookDetail with no fields set here.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BookDetail());
            }
        });
    }

    @Override
    protected void onBindViewHolder(@NonNull EmptyHintViewHolder holder, @NonNull EmptyHintModel item) {
        bindEmptyHolder(holder, item);
    }

    /**
     * Holds no view references; the row serves only as a click target.
     */
    static class EmptyHintViewHolder extends RecyclerView.ViewHolder {

        EmptyHintViewHolder(View itemView) {
            super(itemView);
        }
    }
}
