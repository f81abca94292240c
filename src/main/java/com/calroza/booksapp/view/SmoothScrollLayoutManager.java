package com.calroza.booksapp.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * The Find page's grid, which smooth-scrolls to a row with the scroller that the page starts.
 */
public class SmoothScrollLayoutManager extends GridLayoutManager {

    public SmoothScrollLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
