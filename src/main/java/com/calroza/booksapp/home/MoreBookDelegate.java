/*
 * Shows one book in the "more" list of my picture books. Each BookItem fills a row with a cover
 * loaded through GlideUtil, its valid date, name and subtitle, and a tap on the row hands the
 * item's action to dispatchAction from HomeBaseAdapter. The cover's rounded outline is set once
 * per holder rather than on each bind.
 */
package com.calroza.booksapp.home;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

/**
 * 我的绘本-更多列表
 **/
public class MoreBookDelegate extends HomeBaseAdapter {

    MoreBookDelegate(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected MoreBookHolder inflateItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.item_more_mybook;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new MoreBookHolder(itemView);
    }

    protected void bindBook(@NonNull MoreBookHolder holder, @NonNull BookItem item) {
        GlideUtil.loadImage(holder.itemView.getContext(), item.product_img, holder.coverImage);
        // The view found under the book-count id shows the item's valid_date string.
        holder.countText.setText(item.valid_date);
        holder.titleText.setText(item.product_name);
        holder.profileText.setText(item.product_subtitle);
        // Replaced on each bind, so a recycled row opens the action of the book it now shows.
        holder.itemView.setOnClickListener(view -> onItemClick(item, view));
    }

    static class MoreBookHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView titleText2;
        TextView countText;
        TextView profileText;

        MoreBookHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_picture);
            titleText = itemView.findViewById(R.id.tv_title);
            titleText2 = itemView.findViewById(R.id.tv_title_2);
            countText = itemView.findViewById(R.id.tv_books_number);
            profileText = itemView.findViewById(R.id.tv_profile);
            // The outline is built from a 10 dp corner radius, converted to pixels for the
            // device's screen density.
            coverImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10.0F)));
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindBook((MoreBookHolder) holder, (BookItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateItem(inflater, parent);
    }

    private void onItemClick(@NonNull BookItem item, View view) {
        // Unlike the bookshelf row in MyBookDelegate, no AppConfig.trackAction call comes before
        // the dispatch.
        dispatchAction(item.action);
    }
}
