/*
 * Puts a horizontally scrolling strip of reading items inside one row of the home list. The outer
 * delegate inflates a row holding a RecyclerView; its holder builds a ReadingAdapter and a
 * horizontal LinearLayoutManager once, and each bind only swaps in the ReadingList's items. Each
 * inner card shows a cover, a star score and a text, and a tap passes the item's action to
 * AppConfig.trackAction and, when the action carries a url, opens GuideActivity with that url.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.learning.GuideActivity;
import com.calroza.booksapp.model.ReadingItem;
import com.calroza.booksapp.model.ReadingList;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

import java.util.List;

/**
 * 我的数绘-列表
 **/
public class ReadingListDelegate extends HomeBaseAdapter {

    ReadingListDelegate(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected ReadingListHolder inflateList(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.layout_recyclerview;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new ReadingListHolder(itemView, this);
    }

    protected void bindList(@NonNull ReadingListHolder holder, @NonNull ReadingList item) {
        RecyclerView recyclerView = holder.recyclerView;
        recyclerView.setFocusableInTouchMode(false);
        // Full-width, content-height params are applied on each bind, so the strip spans its row
        // and is only as tall as its cards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        // The holder's adapter is reused across binds; setItems replaces its list and redraws, so
        // a recycled row shows this section's items.
        holder.adapter.setItems(item.list);
    }

    static class ReadingHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView usersText;

        ReadingHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_picture);
            usersText = itemView.findViewById(R.id.tv_users_number);
            titleText = itemView.findViewById(R.id.tv_title);
            // Reading covers use a 5 dp corner radius, half the radius used on book and voice
            // covers.
            coverImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 5.0F)));
        }
    }

    static class ReadingListHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        ReadingAdapter adapter;

        ReadingListHolder(View itemView, ReadingListDelegate owner) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setFocusableInTouchMode(false);
            // Adapter and layout manager are created once per holder, so rebinding while the outer
            // list scrolls never rebuilds them.
            adapter = new ReadingAdapter(owner);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private static class ReadingAdapter extends RecyclerView.Adapter {
        private ReadingListDelegate owner;
        private List<ReadingItem> items;

        ReadingAdapter(ReadingListDelegate owner) {
            this.owner = owner;
        }

        void setItems(List<ReadingItem> items) {
            // The list is kept by reference; a null list yields zero cards through getItemCount.
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ReadingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = R.layout.item_horizontal_myreading;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new ReadingHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            ReadingHolder holder = (ReadingHolder) viewHolder;
            ReadingItem item = items.get(position);
            Context context = holder.itemView.getContext();
            GlideUtil.loadImage(context, item.thumb_url, holder.coverImage);
            // The score reads as star over max_star, so star 3 and max_star 5 show "3/5".
            holder.usersText.setText(item.star+"/"+item.max_star);
            holder.titleText.setText(item.text);

            holder.itemView.setOnClickListener(view -> onItemClick(item, context, view));
        }

        private static void onItemClick(ReadingItem item, Context context, View view) {
            AppConfig.trackAction(item.action);
            Intent intent = new Intent(context, GuideActivity.class);
            // The url comes from the action's "url" entry; TextUtils.isEmpty treats null and ""
            // alike, so such a tap is tracked but opens nothing.
            String url = item.action.get("url").getAsString();
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("url", url);
                context.startActivity(intent);
            }
        }

        @Override
        public int getItemCount() {
            // Zero until setItems supplies a list, so onBindViewHolder is never asked to read from
            // a null list.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The cast requires the outer list to route only ReadingList objects to this delegate.
        bindList((ReadingListHolder) holder, (ReadingList) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateList(inflater, parent);
    }
}
