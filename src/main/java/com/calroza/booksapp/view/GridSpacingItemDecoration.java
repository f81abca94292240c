/*
 * Computes per-item offsets for a grid RecyclerView so that all columns get equal gaps, either
 * including spacing on the outer edges or only between items. An item's column is its adapter
 * position modulo spanCount, and the vertical spacing always equals the spacing passed to the
 * constructor.
 */
package com.calroza.booksapp.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private int verticalSpacing;
    private boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.verticalSpacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;

        if (includeEdge) {
            // Spacing 30 over 3 columns gives lefts 30, 20, 10 and rights 10, 20, 30, so each
            // inner gap (10+20, 20+10) and each outer edge is 30. Only the first row gets a top
            // gap.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;

            if (position < spanCount) {
                outRect.top = verticalSpacing;
            }
            outRect.bottom = verticalSpacing;

        } else {
            // Spacing 30 over 3 columns gives lefts 0, 10, 20 and rights 20, 10, 0, so the inner
            // gaps are 30 and the outer edges 0. Only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
