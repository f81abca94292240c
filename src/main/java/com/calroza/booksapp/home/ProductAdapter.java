/*
 * Binds product items into card rows and hands taps to the base adapter's action dispatcher. Each
 * bind sets the card's outer margins from the item's first/last flags. It hides the card, without
 * collapsing it, when the product has no name, and shows the lexile badge only when a value is
 * present. A tap first tracks the item's action and then passes that same action to
 * dispatchAction.
 */
package com.calroza.booksapp.home;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BookItem;
import com.calroza.booksapp.util.AppConfig;
import com.calroza.booksapp.view.AutoTextView;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;

public class ProductAdapter extends HomeBaseAdapter<BookItem, ProductAdapter.ProductViewHolder> {

    ProductAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    @NonNull
    protected ProductViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_product, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ProductViewHolder holder, @NonNull final BookItem item) {
        final Context context = holder.itemView.getContext();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.card.getLayoutParams();
        // Inner rows get 7.5 dp above and below, so two neighbouring cards sit 15 dp apart, the
        // same gap given above the first item and below the last.
        layoutParams.topMargin = Utils.dp2px(context, item.firstItem ? 15 : 7.5f);
        layoutParams.bottomMargin = Utils.dp2px(context, item.lastItem ? 15 : 7.5f);
        // setLayoutParams requests a new layout so the changed margins take effect, which matters
        // for recycled rows that carried another item's margins.
        holder.card.setLayoutParams(layoutParams);

        // INVISIBLE keeps the card's space, so an item with no product_name still takes up its
        // slot; the rest of the binding runs for it as well.
        if (item.product_name == null) {
            holder.card.setVisibility(View.INVISIBLE);
        } else {
            holder.card.setVisibility(View.VISIBLE);
        }

        GlideUtil.loadImage(context, item.product_img, holder.cover);
        // For example, a period of 12 displays as "绘本数量： 12".
        holder.booksNumber.setText(Utils.format("绘本数量： %s", item.period));
        // The badge is shown only for a non-empty lexile; GONE removes it from layout when the
        // value is null or empty.
        if (!TextUtils.isEmpty(item.lexile)) {
            holder.lexile.setText(item.lexile);
            holder.lexile.setVisibility(View.VISIBLE);
        } else {
            holder.lexile.setVisibility(View.GONE);
        }
        holder.title.setText(item.product_name);
        holder.profile.setText(item.product_subtitle);
        holder.card.setOnClickListener((view) -> {
            onProductClick(item, view);
        });
    }

    private void onProductClick(@NonNull final BookItem item, View v) {
        AppConfig.trackAction(item.action);
        // Tracking happens before dispatch, so every tap is recorded whatever the action does.
        dispatchAction(item.action);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView cover;
        TextView booksNumber;
        TextView lexile;
        AutoTextView title;
        TextView profile;

        ProductViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_item);
            cover = (ImageView) itemView.findViewById(R.id.iv_picture);
            title = (AutoTextView) itemView.findViewById(R.id.tv_title);
            booksNumber = (TextView) itemView.findViewById(R.id.tv_books_number);
            lexile = (TextView) itemView.findViewById(R.id.tv_lexile);
            profile = (TextView) itemView.findViewById(R.id.tv_profile);
            // Rounds the cover's corners with a 10 dp radius, converted to pixels for the screen
            // density.
            cover.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10)));
        }
    }
}
