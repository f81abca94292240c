/*
 * Base binder for home-list rows that keeps the hosting activity, so rows can pass a tapped item's
 * action JSON to handleAction.
 */
package com.calroza.booksapp.home;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.calroza.booksapp.base.BaseActivity;

abstract class HomeBaseAdapter<T, VH extends RecyclerView.ViewHolder> extends me.drakeet.multitype.ItemViewBinder<T, VH> {
    private BaseActivity activity;

    HomeBaseAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    void dispatchAction(JsonObject params) {
        activity.handleAction(params);
    }
}
