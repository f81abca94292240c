package com.jalrorix.commonlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Rolls its picture sideways without end, speed pixels a frame; speed 0 stops it where it is.
 */
public class RollImageView extends ImageView {
    private int speed = 2;
    private int offset;

    public RollImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        if (drawable == null || width == 0) {
            return;
        }
        offset = (offset + speed) % width;
        // the picture is drawn twice side by side, moved left by the offset
        drawable.setBounds(-offset, 0, width - offset, getHeight());
        drawable.draw(canvas);
        drawable.setBounds(width - offset, 0, 2 * width - offset, getHeight());
        drawable.draw(canvas);
        if (speed != 0) {
            postInvalidateOnAnimation();
        }
    }
}
