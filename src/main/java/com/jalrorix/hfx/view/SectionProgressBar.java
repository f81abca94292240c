/*
 * Splits the width into one section per entry of the done array, each green if done and grey
 * otherwise, with the current index drawn full height.
 */
package com.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One section a page: recorded pages green, the others grey; the current page's section is taller.
 */
public class SectionProgressBar extends View {
    private final Paint paint = new Paint();
    private boolean[] done = new boolean[0];
    private int current;

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSections(boolean[] done, int current) {
        this.done = done;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (done.length == 0) {
            return;
        }
        float width = (float) getWidth() / done.length;
        for (int i = 0; i < done.length; i++) {
            paint.setColor(done[i] ? Color.rgb(76, 175, 80) : Color.LTGRAY);
            // Other sections start a third of the way down; the 2 px inset on each side leaves
            // gaps, so 4 sections on 400 px give bars 96 px wide.
            float top = i == current ? 0 : getHeight() / 3f;
            canvas.drawRect(i * width + 2, top, (i + 1) * width - 2, getHeight(), paint);
        }
    }
}
