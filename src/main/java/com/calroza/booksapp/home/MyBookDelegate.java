/*
 * Binds one book row of the horizontal my-bookshelf list. Cover, date, name and subtitle come from
 * the BookItem; a row tap goes through AppConfig.trackAction and then dispatchAction, while a
 * separate action button dispatches btn_action. Binding also decides whether the button and the
 * bottom divider show, so the list's owner must flag the final item with isLastItem for that row
 * to lose its divider.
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

/**
 * 我的书架-横向布局
 **/
public class MyBookDelegate extends HomeBaseAdapter {

    MyBookDelegate(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected MyBookHolder inflateItem(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        int layoutId = R.layout.item_horizontal_mybook;
        View itemView = inflater.inflate(layoutId, parent, false);
        return new MyBookHolder(itemView);
    }

    protected void bindBook(@NonNull MyBookHolder holder, @NonNull BookItem item) {
        Context context = holder.itemView.getContext();
        GlideUtil.loadImage(context, item.product_img, holder.coverImage);
        holder.countText.setText(item.valid_date);
        holder.titleText.setText(item.product_name);
        holder.profileText.setText(item.product_subtitle);
        // Both this listener and the button's are replaced on every bind, so a recycled row acts
        // on the item it currently shows.
        holder.itemView.setOnClickListener(view -> onItemClick(item, view));

        holder.actionButton.setText(item.btn_text);
        // The button hides when btn_action is null or its url string is empty, and shows
        // otherwise; a non-null btn_action is read as holding a "url" entry.
        if(item.btn_action == null || item.btn_action.get("url").getAsString().equals("")){
            holder.actionButton.setVisibility(View.GONE);
        }else{
            holder.actionButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached whether or not the button shows; a GONE view takes no taps.
        holder.actionButton.setOnClickListener(view -> onButtonClick(item, view));
        // Only the row flagged isLastItem drops its divider, so no line trails the final book.
        if (item.isLastItem) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    static class MyBookHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView titleText;
        TextView countText;
        TextView profileText;
        TextView actionButton;
        View divider;

        MyBookHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.iv_picture);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_books_number);
            profileText = itemView.findViewById(R.id.tv_profile);
            actionButton = itemView.findViewById(R.id.tv_getbook);
            divider = itemView.findViewById(R.id.line);
            coverImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10.0F)));
        }
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindBook((MyBookHolder) holder, (BookItem) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateItem(inflater, parent);
    }

    private void onItemClick(@NonNull BookItem item, View view) {
        AppConfig.trackAction(item.action);
        dispatchAction(item.action);
    }
    private void onButtonClick(@NonNull BookItem item, View view) {
        // The button path hands btn_action on directly, without the trackAction call that row taps
        // make.
        dispatchAction(item.btn_action);
    }
}
