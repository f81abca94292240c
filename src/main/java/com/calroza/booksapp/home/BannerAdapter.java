/*
 * Binds a banner row in the home list, made of a swiping gallery wrapped in InfiniteScrollAdapter
 * and a page indicator. The outer binder creates one BannerViewHolder per row and hands it the
 * banner list on each bind. It also starts the holder's timed auto-scroll when the row attaches to
 * the window and stops it on detach. Each holder owns a BannerItemAdapter that draws each banner's
 * image and optional title, and on tap sends the banner's action JSON to the activity through
 * dispatchAction.
 */
package com.calroza.booksapp.home;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;
import com.calroza.booksapp.base.BaseActivity;
import com.calroza.booksapp.model.BannerModel;
import com.calroza.booksapp.model.BannerModel.BannerItem;
import com.calroza.booksapp.view.RoundOutlineProvider;
import com.calroza.booksapp.view.ScaleTransformer;
import com.calroza.booksapp.view.XCircleIndicator;
import com.jalrorix.tools.GlideUtil;
import com.jalrorix.util.Utils;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter;

import java.util.List;

public class BannerAdapter extends HomeBaseAdapter<BannerModel, BannerAdapter.BannerViewHolder> {
    BannerAdapter(BaseActivity activity) {
        super(activity);
    }

    @NonNull
    protected BannerViewHolder createBannerHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.layout_banner, parent, false);
        // Passing this binder down lets each banner item reach dispatchAction.
        return new BannerViewHolder(view, this);
    }

    @Override
    @NonNull
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBannerHolder(inflater, parent);
    }

    protected void startAutoScroll(@NonNull BannerViewHolder holder) {
        holder.startAutoScroll();
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull BannerViewHolder holder) {
        // Attach starts the 3-second tick loop and the detach below removes pending ticks, so a
        // row off screen stops scrolling.
        startAutoScroll(holder);
    }

    protected void stopAutoScroll(@NonNull BannerViewHolder holder) {
        holder.stopAutoScroll();
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull BannerViewHolder holder) {
        stopAutoScroll(holder);
    }

    protected void bindBannerData(@NonNull BannerViewHolder holder, @NonNull BannerModel model) {
        // setBanners calls notifyDataSetChanged, so a recycled holder drops its old pages; a null
        // list shows no pages.
        holder.adapter.setBanners(model.list);
        // The indicator shows only for two or more banners; e.g. one banner hides it, and a null
        // list hides it and sets the page count to 0.
        if (model.list != null && model.list.size() > 1) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.GONE);
        }
        holder.indicator.setPageCount(model.list != null ? model.list.size() : 0);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull BannerModel item) {
        bindBannerData(holder, item);
    }

    /**
     * The holder is also the Handler callback: a what-0 message posted with a 3000 ms delay drives
     * each auto-scroll step, and handleMessage reposts it.
     */
    static class BannerViewHolder extends RecyclerView.ViewHolder implements Handler.Callback {
        DiscreteScrollView gallery;
        XCircleIndicator indicator;
        BannerItemAdapter adapter;
        /**
         * Set by the scroll listener while the gallery moves, so an auto-scroll tick does not
         * start a second scroll during a drag or animation.
         */
        boolean scrolling;
        Handler autoScrollHandler;

        BannerViewHolder(View itemView, BannerAdapter bannerAdapter) {
            super(itemView);
            gallery = itemView.findViewById(R.id.gallery);
            indicator = itemView.findViewById(R.id.indicator);
            // Handler(Callback) uses the Looper of the creating thread, which for RecyclerView
            // holder creation is the main thread, so handleMessage may touch views.
            autoScrollHandler = new Handler(this);

            adapter = new BannerItemAdapter(bannerAdapter);
            // The gallery sees the wrapped adapter, whose positions differ from banner indexes;
            // the adapter field keeps the unwrapped one, so getItemCount below is the real banner
            // count.
            InfiniteScrollAdapter wrapper = InfiniteScrollAdapter.wrap(adapter);
            gallery.setAdapter(wrapper);
            ScaleTransformer transformer = new ScaleTransformer();
            transformer.setMinScale(0.9f);
            gallery.setItemTransformer(transformer);
            gallery.setItemTransitionTimeMillis(100);
            gallery.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
                @Override
                public void onScrollStart(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                    scrolling = true;
                }

                @Override
                public void onScrollEnd(@NonNull RecyclerView.ViewHolder viewHolder, int adapterPosition) {
                    // Maps the wrapper position back to a banner index for the indicator; e.g.
                    // with 3 banners, landing on the third gives 2.
                    int pos = wrapper.getRealCurrentPosition();
                    indicator.setCurrentPage(pos);
                    scrolling = false;
                }

                @Override
                public void onScroll(float currentPositionOffset, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newHolder) {

                }
            });

        }

        @Override
        public boolean handleMessage(Message msg) {
            int size = adapter.getItemCount();
            // With exactly one banner the method returns without reposting, so the loop ends until
            // startAutoScroll runs again.
            if (size == 1) {
                return true;
            }
            // During a scroll the step is skipped but the loop still reposts; otherwise it moves
            // one item, wrapping from size - 1 to 0, e.g. with 4 banners 3 goes to 0 and 1 goes to
            // 2.
            if (!scrolling) {
                int currentPos = gallery.getCurrentItem();
                gallery.smoothScrollToPosition(currentPos == size - 1 ? 0 : currentPos + 1);
            }
            autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
            return true;
        }

        void startAutoScroll() {
            autoScrollHandler.sendEmptyMessageDelayed(0, 3000);
        }

        void stopAutoScroll() {
            autoScrollHandler.removeMessages(0);
        }
    }

    static class BannerItemAdapter extends RecyclerView.Adapter<BannerItemViewHolder> {
        private List<BannerItem> banners;
        private BannerAdapter bannerAdapter;

        BannerItemAdapter(BannerAdapter bannerAdapter) {
            this.bannerAdapter = bannerAdapter;
        }

        void setBanners(List<BannerItem> banners) {
            this.banners = banners;
            notifyDataSetChanged();
        }

        @Override
        @NonNull
        public BannerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @NonNull
        public BannerItemViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_item, parent, false);
            return new BannerItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull BannerItemViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(@NonNull BannerItemViewHolder holder, int position) {
            // position is used directly as an index into banners, so it must be within 0 to size -
            // 1.
            final BannerItem item = banners.get(position);
            GlideUtil.loadImage(holder.itemView.getContext(), item.img, holder.bannerImage);
            // TextUtils.isEmpty treats null as empty, so a missing title also hides the label.
            if (TextUtils.isEmpty(item.text)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.text);
            }
            // The lambda captures this bind's item, so each bind replaces a recycled view's
            // listener with the new banner's action.
            holder.itemView.setOnClickListener((v) -> onItemClick(item, v));
        }

        private void onItemClick(BannerItem item, View v) {
            bannerAdapter.dispatchAction(item.action);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items, the state before setBanners is first called.
            return banners == null ? 0 : banners.size();
        }
    }

    static class BannerItemViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerImage;
        TextView titleText;

        BannerItemViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.iv_banner_item);
            titleText = itemView.findViewById(R.id.tv_title);
            // The outline radius is 10 dp converted to pixels for the current display.
            bannerImage.setOutlineProvider(new RoundOutlineProvider(Utils.dp2px(itemView.getContext(), 10)));
        }
    }
}
