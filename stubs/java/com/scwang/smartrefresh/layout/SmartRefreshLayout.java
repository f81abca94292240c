// Stand-in for the SmartRefreshLayout library (not served): pull to refresh, handed on to the support library's SwipeRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;

/**
 * SwipeRefreshLayout draws the spinner and detects the pull. The header is added as the last
 * child, so SwipeRefreshLayout keeps the content (its first child other than the spinner) as its
 * scrolling target; the header is shown across the top only while refreshing.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshState state = RefreshState.None;
    private int headerColorId;
    private boolean enableLoadMore = true;
    // The inherited nested type SwipeRefreshLayout.OnRefreshListener hides the imported name here,
    // so this library's listener is written out in full.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnMultiPurposeListener multiPurposeListener;
    private SwipeRefreshLayout.OnRefreshListener swipeListener;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Usually reported already, when the pull ended (see onTouchEvent).
                if (state != RefreshState.Refreshing) {
                    onPulledToRefresh();
                }
            }
        });
    }

    // SwipeRefreshLayout tells its listener only at the end of the spinner's view animation, which
    // a host that does not draw (Robolectric) never reaches; so the start of refreshing is also
    // caught where a pull ends: its own drag, or a nested scroll of the content.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        if (!wasRefreshing && isRefreshing()) {
            onPulledToRefresh();
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        if (!wasRefreshing && isRefreshing()) {
            onPulledToRefresh();
        }
    }

    private void onPulledToRefresh() {
        setState(RefreshState.Refreshing);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onRefresh(this);
        }
        if (swipeListener != null) {
            swipeListener.onRefresh();
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (header != null) {
            header.getView().setVisibility(newState == RefreshState.Refreshing ? VISIBLE : GONE);
        }
        if (multiPurposeListener != null) {
            multiPurposeListener.onStateChanged(this, oldState, newState);
        }
    }

    /**
     * Keeps the SwipeRefreshLayout overload working: its listener runs after this library's ones.
     */
    @Override
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipeListener = listener;
    }

    @Override
    public RefreshLayout setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnMultiPurposeListener(OnMultiPurposeListener listener) {
        multiPurposeListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        View view = newHeader.getView();
        view.setVisibility(state == RefreshState.Refreshing ? VISIBLE : GONE);
        applyHeaderColor();
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * Only records the flag: there is no load more here.
     */
    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        if (colorIds.length > 0) {
            setProgressBackgroundColorSchemeResource(colorIds[0]);
            headerColorId = colorIds[0];
            applyHeaderColor();
        }
        if (colorIds.length > 1) {
            setColorSchemeResources(colorIds[1]);
        }
        return this;
    }

    private void applyHeaderColor() {
        if (header != null && headerColorId != 0) {
            header.getView().setBackgroundColor(ContextCompat.getColor(getContext(), headerColorId));
        }
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    /**
     * Stops the spinner. After a pull it reports the header's finish, then RefreshFinish and None.
     */
    @Override
    public RefreshLayout finishRefresh() {
        setRefreshing(false);
        if (state == RefreshState.Refreshing) {
            if (multiPurposeListener != null) {
                multiPurposeListener.onHeaderFinish(header, true);
            }
            setState(RefreshState.RefreshFinish);
            setState(RefreshState.None);
        }
        return this;
    }

    // SwipeRefreshLayout measures and places only its target and spinner; the header is done here.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (header != null && header.getView().getVisibility() != GONE) {
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            header.getView().measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (header != null && header.getView().getVisibility() != GONE) {
            View view = header.getView();
            view.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + view.getMeasuredWidth(), getPaddingTop() + view.getMeasuredHeight());
        }
    }
}
