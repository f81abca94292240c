/*
 * Keeps every level added during a recording and draws them as a scrolling bar graph: the newest
 * bar at the right edge, and each older one 6 px further left.
 */
package com.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The loudness of what is being recorded: the newest bars on the right, older ones moving left.
 */
public class RecordWaveView extends View {
    private final Paint paint = new Paint();
    private final List<Integer> levels = new ArrayList<>();

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(255, 140, 0));
    }

    /** A level from 0 to 32767. */
    public void addLevel(int level) {
        levels.add(level);
        invalidate();
    }

    public void clear() {
        levels.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bar = 6;
        int middle = getHeight() / 2;
        // Walks back from the newest level and stops at the left edge, so only about width/6 bars
        // are drawn; drawing each bar 2 px short of the next leaves a gap.
        for (int i = levels.size() - 1, x = getWidth() - bar; i >= 0 && x >= 0; i--, x -= bar) {
            int half = Math.max(1, levels.get(i) * middle / 32768);
            canvas.drawRect(x, middle - half, x + bar - 2, middle + half, paint);
        }
    }
}
