/*
 * Shows the user's dubbing works as a horizontally scrolling strip inside one row of the home
 * list, built the same nested way as the reading strip. The row's holder creates a VoiceAdapter
 * and a horizontal layout manager once, and each bind swaps in the DubbingList's items. Each card
 * shows a cover, the last dubbing time and the video name, and a tap passes the action to
 * AppConfig.trackAction, then opens VideoActivity with the video, its name and a share flag.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.learning.VideoActivity;
import com.calroza.booksapp.model.DubbingList;
import com.calroza.booksapp.model.VoiceItem;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

import java.util.List;

/**
 * 我的配音
 **/
public class VoiceListDelegate extends HomeBaseAdapter {

    VoiceListDelegate(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected VoiceListHolder inflateList(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Uses the bold variant of the nested list layout, where the reading strip uses the plain
        // one.
        int layoutId = R.layout.layout_recyclerview_bold;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new VoiceListHolder(itemView, this);
    }

    protected void bindList(@NonNull VoiceListHolder holder, @NonNull DubbingList item) {
        RecyclerView recyclerView = holder.recyclerView;
        recyclerView.setFocusableInTouchMode(false);
        // Full-width, content-height params are reapplied on each bind so the strip spans its row
        // and is as tall as its cards.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        recyclerView.setLayoutParams(params);
        // Reuses the holder's adapter, so a recycled row replaces its old voice items with this
        // section's list.
        holder.adapter.setItems(item.list);
    }

    static class VoiceHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView timeText;

        VoiceHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_picture);
            titleText = itemView.findViewById(R.id.tv_title);
            timeText = itemView.findViewById(R.id.tv_time);
            // Voice covers use a 10 dp corner radius, converted to pixels for the device's
            // density.
            coverImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10.0F)));
        }
    }

    static class VoiceListHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        VoiceAdapter adapter;

        VoiceListHolder(View itemView, VoiceListDelegate owner) {
            super(itemView);

            recyclerView = itemView.findViewById(R.id.recycler_view);
            recyclerView.setFocusableInTouchMode(false);
            // Built once per holder, so binding only swaps data and never rebuilds the adapter or
            // the layout manager.
            adapter = new VoiceAdapter(owner);
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private static class VoiceAdapter extends RecyclerView.Adapter {
        private VoiceListDelegate owner;
        private List<VoiceItem> items;

        VoiceAdapter(VoiceListDelegate owner) {
            this.owner = owner;
        }

        void setItems(List<VoiceItem> items) {
            // Keeps the list by reference and redraws every card; a null list shows no cards.
            this.items = items;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public VoiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutId = R.layout.item_horizontal_myvoice;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            return new VoiceHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            VoiceHolder holder = (VoiceHolder) viewHolder;
            VoiceItem item = items.get(position);
            Context context = holder.itemView.getContext();
            GlideUtil.loadImage(context, item.thumb_url, holder.coverImage);
            // last_dubbing is shown exactly as it arrives, with no formatting here.
            holder.timeText.setText(item.last_dubbing);
            holder.titleText.setText(item.video_name);

            // Replaced on each bind, so a recycled card opens the video of the item it now shows.
            holder.itemView.setOnClickListener(view -> onItemClick(item, context, view));
        }

        private static void onItemClick(VoiceItem item, Context context, View view) {
            AppConfig.trackAction(item.action);
            Intent intent = new Intent(context, VideoActivity.class);
            // Every tap starts the activity, carrying the video, its name and isShare fixed to
            // true as extras.
            intent.putExtra("video",item.video);
            intent.putExtra("video_name",item.video_name);
            intent.putExtra("isShare",true);
            context.startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no card is bound before setItems supplies one.
            return items == null ? 0 : items.size();
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The cast requires the outer list to route only DubbingList objects to this delegate.
        bindList((VoiceListHolder) holder, (DubbingList) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateList(inflater, parent);
    }
}
