/*
 * Arranges RecyclerView items left to right in rows, wrapping to a new row when the next item
 * would pass the view's width, and can optionally center each row. onLayoutChildren sends every
 * attached view back to the recycler, then walks every adapter position from 0 in a single pass.
 * Each item gets a slot of its measured width plus padding on both sides, and rows stack with a
 * vertical gap below the tallest item of the row above. In centered mode a row's views are
 * buffered and only added and positioned once the row is complete, because the centering offset
 * depends on the row's total width. The Context is used only to convert dp values to pixels.
 */
package com.jalrorix.dub;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrorix.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {
    private Context context;
    /**
     * When true, each row is collected first and shifted right by half its leftover width; when
     * false, items are placed flush left as they arrive.
     */
    private boolean centerLines;
    public AutoLineFeedLayoutManager(Context context, boolean centerLines) {
        super();
        this.context = context;
        this.centerLines = centerLines;
    }
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams(){
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every attached view goes back to the recycler first, so the loops below rebuild the
        // whole layout from position 0, including items below the visible height.
        detachAndScrapAttachedViews(recycler);
        int width = getWidth();//实现每个item都是横向布局，当宽度不足时，折行显示
        int curWidth = 0;
        int curHeight = 0;
        int columnMaxHeight = 0;
        // Added on each side of every item's width, so each slot is twice this amount wider than
        // the item and the item is laid out to fill it; paddingVertical is the gap between rows.
        int padding = Utils.dp2px(context, 3.0f);
        int paddingVertical = Utils.dp2px(context, 3.0f);
        if (centerLines) {
            List<View> lineViews = new ArrayList<>();
            int lineWidth = 0;
            int horizontalOffset = 0;
            int verticalOffset = 0;
            for (int i = 0; i < getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                measureChildWithMargins(view, 0, 0);
                int viewWidth = view.getMeasuredWidth();
                int viewRealWidth = viewWidth + padding * 2;
                int viewHeight = getDecoratedMeasuredHeight(view);
                int realWidth = lineWidth + viewRealWidth;
                // The new item would overflow, so the buffered row is final and is centered by
                // half its spare width. Example: width 900 and four slots of 200 give lineWidth
                // 800 and wSpacing 50, so the first slot spans 50 to 250 and the last spans 650 to
                // 850.
                if (realWidth > width) {
                    int wSpacing = (width - lineWidth) / 2;
                    for (int j = 0; j < lineViews.size(); j++) {
                        View v = lineViews.get(j);
                        addView(v);
                        int childWidth = getDecoratedMeasuredWidth(v) + padding * 2;
                        int childHeight = getDecoratedMeasuredHeight(v);
                        horizontalOffset += childWidth;
                        int left = horizontalOffset - childWidth + wSpacing;
                        int top = verticalOffset;
                        int right = horizontalOffset + wSpacing;
                        int bottom = verticalOffset + childHeight;
                        layoutDecorated(v, left, top, right, bottom);
                        columnMaxHeight = Math.max(columnMaxHeight, childHeight);
                    }
                    // The overflowing item starts the next buffer and is not added to the
                    // RecyclerView until its own row is flushed.
                    lineViews.clear();
                    lineViews.add(view);
                    // the next row starts below the tallest item of the row just placed
                    verticalOffset += columnMaxHeight + paddingVertical;
                    columnMaxHeight = 0;
                    // If the overflowing item is the last one, nothing will flush it later, so it
                    // is placed now as a one-item row centered on its own slot width.
                    if (i == getItemCount() - 1) {
                        wSpacing = (width - viewRealWidth) / 2;
                        horizontalOffset = 0;
                        for (int j = 0; j < lineViews.size(); j++) {
                            View v = lineViews.get(j);
                            addView(v);
                            int childWidth = getDecoratedMeasuredWidth(v) + padding * 2;
                            int childHeight = getDecoratedMeasuredHeight(v);
                            horizontalOffset += childWidth;
                            int left = horizontalOffset - childWidth + wSpacing;
                            int top = verticalOffset;
                            int right = horizontalOffset + wSpacing;
                            int bottom = verticalOffset + childHeight;
                            layoutDecorated(v, left, top, right, bottom);
                        }
                    } else {
                        horizontalOffset = 0;
                    }
                    // The new row's width starts with the slot of the item that opened it.
                    lineWidth = viewRealWidth;
                } else {
                    lineViews.add(view);
                    lineWidth += viewRealWidth;
                    // Reaching the last item ends the loop, so the final buffered row is flushed
                    // here with the same centering.
                    if (i == getItemCount() - 1) {
                        int wSpacing = (width - lineWidth) / 2;
                        for (int j = 0; j < lineViews.size(); j++) {
                            View v = lineViews.get(j);
                            addView(v);
                            int childWidth = getDecoratedMeasuredWidth(v) + padding * 2;
                            int childHeight = getDecoratedMeasuredHeight(v);
                            horizontalOffset += childWidth;
                            int left = horizontalOffset - childWidth + wSpacing;
                            int top = verticalOffset;
                            int right = horizontalOffset + wSpacing;
                            int bottom = verticalOffset + childHeight;
                            layoutDecorated(v, left, top, right, bottom);
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < getItemCount(); i++) {
                View view = recycler.getViewForPosition(i);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int viewWidth = getDecoratedMeasuredWidth(view) + padding * 2;
                int viewHeight = getDecoratedMeasuredHeight(view);
                curWidth = curWidth + viewWidth;
                // The slot still fits, so it ends at curWidth on the current row.
                if (curWidth <= width) {
                    //未到行尾
                    int left = curWidth - viewWidth;
                    int top = curHeight;
                    int right = curWidth;
                    int bottom = curHeight + viewHeight;
                    layoutDecorated(view, left, top, right, bottom);
                    //找到当前行最大的高度
                    columnMaxHeight = Math.max(columnMaxHeight, viewHeight);
                } else {
                    //已经到了行尾
                    if (columnMaxHeight == 0) {//如果只有一列并且这一列的宽度已经超过了width，重置columnMaxHeight
                        columnMaxHeight = viewHeight;
                    }
                    curWidth = viewWidth;//换行后curWidth从头开始计算
                    // The next row's top is the previous top plus the tallest item on that row
                    // plus the vertical gap; for example top 0, tallest 60 and a gap of 9 give 69.
                    curHeight = curHeight + columnMaxHeight + paddingVertical;
                    columnMaxHeight = viewHeight;//换行后columnMaxHeight重置为当前item的高度
                    //回到左边
                    int left = 0;
                    int top = curHeight;
                    int right = viewWidth;
                    int bottom = curHeight + viewHeight;
                    layoutDecorated(view, left, top, right, bottom);
                }
            }
        }
    }
}
