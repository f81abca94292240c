/*
 * Binds recommended-book entries of the home list. Each bind loads the cover and tag images, fills
 * the reader count, title and subtitle, and sets the side margins from the book's serial number. A
 * tap records the book's action through AppConfig and then passes the same action to
 * dispatchAction, inherited from HomeBaseAdapter.
 */
package com.calroza.booksapp.home;

import android.content.Context;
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
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

public class RecommendBookDelegate extends HomeBaseAdapter {
    RecommendBookDelegate(BaseActivity activity) {
        super(activity);
    }
    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBookHolder(inflater, parent);
    }

    //实现你自己界面的Holder
    @NonNull
    protected RecommendBookHolder createBookHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View bookFeedView = inflater.inflate(R.layout.item_recommend_books, parent, false);
        return new RecommendBookHolder(bookFeedView);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts assume this delegate only gets BookItem objects and holders it created
        // itself; any other pairing throws ClassCastException.
        bindBook((RecommendBookHolder)holder, (BookItem)item);
    }

    protected void bindBook(@NonNull RecommendBookHolder holder, @NonNull BookItem book) {
        Context context = holder.itemView.getContext();
        GlideUtil.loadImage(context, book.product_img, holder.pictureView);
        GlideUtil.loadImage(context, book.tag, holder.tagView);
        holder.usersView.setText(book.reading_num);
        holder.titleView.setText(book.product_name);
        holder.profileView.setText(book.product_subtitle);
        // Margins are rewritten on every bind because a recycled item view keeps the layout params
        // left from the book it showed before.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // Even serial numbers get 15dp on the left and 7.5dp on the right, and odd ones get the
        // reverse; serialNumber 4 gives 15/7.5, serialNumber 5 gives 7.5/15.
        lp.leftMargin = Utils.dp2px(context, book.serialNumber % 2 == 0 ? 15 : 7.5f);
        lp.rightMargin = Utils.dp2px(context, book.serialNumber % 2 != 0 ? 15 : 7.5f);
        // Assigning the params back makes the view lay itself out again with the new margins.
        holder.itemView.setLayoutParams(lp);
        // The listener is replaced on each bind so a recycled view opens the book it now shows.
        holder.itemView.setOnClickListener(v -> onBookClick(book, v));
    }

    private void onBookClick(@NonNull BookItem book, View v) {
        // Tracking is called before dispatching, with the same action object.
        AppConfig.trackAction(book.action);
        dispatchAction(book.action);
    }

    static class RecommendBookHolder extends RecyclerView.ViewHolder{
        ImageView pictureView;
        ImageView tagView;
        TextView usersView;
        TextView titleView;
        TextView profileView;

        RecommendBookHolder(View itemView) {
            super(itemView);
            pictureView = itemView.findViewById(R.id.iv_picture);
            tagView = itemView.findViewById(R.id.iv_tag);
            usersView = itemView.findViewById(R.id.tv_users_number);
            titleView = itemView.findViewById(R.id.tv_title);
            profileView = itemView.findViewById(R.id.tv_profile);
            // The cover image gets a rounded outline of 10dp, converted to pixels once when the
            // holder is built.
            pictureView.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10)));
        }
    }
}
