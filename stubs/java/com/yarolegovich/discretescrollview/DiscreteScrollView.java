// Stand-in for the DiscreteScrollView library (not served): a carousel that centres one item, handed on to RecyclerView, LinearLayoutManager and PagerSnapHelper.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The PagerSnapHelper settles every scroll with one item centred. After each layout made while
 * idle the centred item is moved to the exact centre.
 */
public class DiscreteScrollView extends RecyclerView {
    private final LinearLayoutManager layoutManager;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private final List<ScrollStateChangeListener<ViewHolder>> scrollStateListeners = new ArrayList<>();
    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int transitionTimeMillis = 150;
    private int currentItem = NO_POSITION;
    private boolean scrolling;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // as the library's own layout manager, no item is laid out or bound before it scrolls into view
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(State state) {
                return 0;
            }
        };
        layoutManager.setItemPrefetchEnabled(false);
        // Nothing here stops a later setLayoutManager call, which would leave layoutManager and
        // snapHelper working on a manager the view no longer uses; the library throws when handed
        // any other layout manager.
        setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The snap helper may start its settling scroll from inside the idle report, so
                // the state is read back rather than taken from newState.
                int state = getScrollState();
                if (state != SCROLL_STATE_IDLE && !scrolling) {
                    scrolling = true;
                    onScrollStarted();
                } else if (state == SCROLL_STATE_IDLE && scrolling) {
                    scrolling = false;
                    onScrollEnded();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                applyTransformer();
                if (scrolling) {
                    reportScroll();
                }
            }
        });
    }

    public void setOrientation(DSVOrientation orientation) {
        layoutManager.setOrientation(orientation == DSVOrientation.VERTICAL
                ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    /**
     * The time a smooth scroll takes for one item.
     */
    public void setItemTransitionTimeMillis(int millis) {
        transitionTimeMillis = millis;
    }

    /**
     * The adapter position of the centred item, updated when a scroll settles and after layout;
     * NO_POSITION before the first layout.
     */
    public int getCurrentItem() {
        return currentItem;
    }

    @SuppressWarnings("unchecked")
    public void addScrollStateChangeListener(ScrollStateChangeListener<?> listener) {
        scrollStateListeners.add((ScrollStateChangeListener<ViewHolder>) listener);
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        itemChangedListeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    /**
     * Animates to the item at position and centres it.
     */
    @Override
    public void smoothScrollToPosition(int position) {
        if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
            return;
        }
        LinearSmoothScroller scroller = new LinearSmoothScroller(getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                return (int) Math.ceil((double) Math.abs(dx) * transitionTimeMillis / itemSize());
            }

            @Override
            protected int calculateTimeForDeceleration(int dx) {
                return calculateTimeForScrolling(dx);
            }
        };
        scroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(scroller);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            View snapView = snapHelper.findSnapView(layoutManager);
            if (snapView != null) {
                int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, snapView);
                if (distance[0] != 0 || distance[1] != 0) {
                    scrollBy(distance[0], distance[1]);
                }
                final int position = getChildAdapterPosition(snapView);
                if (position != NO_POSITION && position != currentItem) {
                    currentItem = position;
                    // Reported after the layout pass, as listeners may change views.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (currentItem == position) {
                                notifyCurrentItemChanged(position);
                            }
                        }
                    });
                }
            } else if (layoutManager.getItemCount() == 0) {
                currentItem = NO_POSITION;
            }
        }
        applyTransformer();
    }

    private int itemSize() {
        View child = getChildAt(0);
        int size = child == null ? 0 : (isHorizontal() ? child.getWidth() : child.getHeight());
        if (size <= 0) {
            size = isHorizontal() ? getWidth() : getHeight();
        }
        return Math.max(size, 1);
    }

    private boolean isHorizontal() {
        return layoutManager.getOrientation() == LinearLayoutManager.HORIZONTAL;
    }

    /**
     * The child's distance from the centre in items: 0 at the centre, negative before it.
     */
    private float offsetOf(View child) {
        float childCentre;
        float centre;
        int size;
        if (isHorizontal()) {
            childCentre = (child.getLeft() + child.getRight()) / 2f;
            centre = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
            size = child.getWidth();
        } else {
            childCentre = (child.getTop() + child.getBottom()) / 2f;
            centre = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
            size = child.getHeight();
        }
        return size == 0 ? 0 : (childCentre - centre) / size;
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, offsetOf(child))));
        }
    }

    private ViewHolder holderAt(int position) {
        return position == NO_POSITION ? null : findViewHolderForAdapterPosition(position);
    }

    private void onScrollStarted() {
        ViewHolder holder = holderAt(currentItem);
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScrollStart(holder, currentItem);
        }
    }

    private void onScrollEnded() {
        View snapView = snapHelper.findSnapView(layoutManager);
        int position = snapView == null ? currentItem : getChildAdapterPosition(snapView);
        boolean changed = position != currentItem;
        currentItem = position;
        ViewHolder holder = holderAt(position);
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScrollEnd(holder, position);
        }
        if (changed && position != NO_POSITION) {
            notifyCurrentItemChanged(position);
        }
    }

    // The scroll position runs from 0 at the current item towards 1 (next item) or -1 (previous).
    private void reportScroll() {
        ViewHolder current = holderAt(currentItem);
        if (current == null || scrollStateListeners.isEmpty()) {
            return;
        }
        float position = Math.max(-1f, Math.min(1f, -offsetOf(current.itemView)));
        int newPosition = currentItem + (position > 0 ? 1 : position < 0 ? -1 : 0);
        if (newPosition < 0 || newPosition >= getAdapter().getItemCount()) {
            newPosition = currentItem;
        }
        ViewHolder next = holderAt(newPosition);
        for (ScrollStateChangeListener<ViewHolder> listener : new ArrayList<>(scrollStateListeners)) {
            listener.onScroll(position, currentItem, newPosition, current, next);
        }
    }

    private void notifyCurrentItemChanged(int position) {
        ViewHolder holder = holderAt(position);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(itemChangedListeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    public interface ScrollStateChangeListener<T extends ViewHolder> {
        void onScrollStart(T currentItemHolder, int adapterPosition);

        void onScrollEnd(T currentItemHolder, int adapterPosition);

        void onScroll(float scrollPosition, int currentPosition, int newPosition, T currentHolder, T newCurrent);
    }

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
