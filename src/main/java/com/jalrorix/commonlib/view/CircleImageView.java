package com.jalrorix.commonlib.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A picture cut to a circle: hdodenhof's CircleImageView.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
