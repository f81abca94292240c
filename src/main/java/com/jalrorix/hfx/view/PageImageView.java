package com.jalrorix.hfx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A book page's picture, shown whole in the middle of the view.
 */
public class PageImageView extends ImageView {

    public PageImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
