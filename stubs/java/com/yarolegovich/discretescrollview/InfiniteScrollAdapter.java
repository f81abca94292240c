// Stand-in for the DiscreteScrollView library (not served): an adapter that repeats the wrapped adapter's items endlessly.
package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * With more than one real item the count is a very large number and a position maps to the real
 * item at position modulo the real count. The list starts in the middle, at a copy of real item
 * 0, so that it scrolls both ways.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int ENDLESS_COUNT = Integer.MAX_VALUE;

    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;
    private int lastRealCount;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> adapter) {
        wrapped = adapter;
        lastRealCount = adapter.getItemCount();
        // Every change of the wrapped adapter becomes a full change here: one real item stands at
        // many positions.
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                onWrappedChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onWrappedChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                onWrappedChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onWrappedChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onWrappedChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                onWrappedChanged();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    private void onWrappedChanged() {
        notifyDataSetChanged();
        int realCount = wrapped.getItemCount();
        // A new real count starts over at the middle.
        if (realCount != lastRealCount) {
            lastRealCount = realCount;
            scrollToMiddle();
        }
    }

    private void scrollToMiddle() {
        int realCount = wrapped.getItemCount();
        if (recyclerView != null && realCount > 1) {
            int middle = ENDLESS_COUNT / 2;
            recyclerView.scrollToPosition(middle - middle % realCount);
        }
    }

    /**
     * The wrapped adapter's position of the centred item, or NO_POSITION when there is none.
     */
    public int getRealCurrentPosition() {
        if (!(recyclerView instanceof DiscreteScrollView)) {
            return RecyclerView.NO_POSITION;
        }
        int position = ((DiscreteScrollView) recyclerView).getCurrentItem();
        return position == RecyclerView.NO_POSITION ? position : realPosition(position);
    }

    private int realPosition(int position) {
        int realCount = wrapped.getItemCount();
        return realCount <= 1 ? position : position % realCount;
    }

    @Override
    public int getItemCount() {
        int realCount = wrapped.getItemCount();
        return realCount > 1 ? ENDLESS_COUNT : realCount;
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(realPosition(position));
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, realPosition(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scrollToMiddle();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
