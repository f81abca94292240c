package com.calroza.booksapp.view;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * A rounded-rectangle outline with the given corner radius in pixels; the view is clipped to it.
 */
public class RoundOutlineProvider extends ViewOutlineProvider {
    private final int radius;

    public RoundOutlineProvider(int radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        view.setClipToOutline(true);
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
