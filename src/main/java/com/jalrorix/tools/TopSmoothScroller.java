package com.jalrorix.tools;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Smooth-scrolls a list until the target item's top meets the list's top.
 */
public class TopSmoothScroller extends LinearSmoothScroller {

    public TopSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_START;
    }
}
