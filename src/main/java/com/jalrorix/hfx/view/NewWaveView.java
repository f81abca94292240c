/*
 * Draws a list of loudness levels as bars across the whole width, orange before the played
 * fraction and grey after it. In cut mode, bars outside the range from cutStart to cutEnd turn
 * light grey, two red edges are drawn, and touches move those edges. The owner reads the resulting
 * fractions through getCutStart and getCutEnd.
 */
package com.jalrorix.hfx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole recording's loudness across the view, the played part in colour. In cut mode it shows
 * the part to keep between two edges that a finger moves (the nearer edge follows it).
 */
public class NewWaveView extends View {
    private final Paint paint = new Paint();
    private List<Integer> levels = new ArrayList<>();
    private float played;
    private boolean cutMode;
    private float cutStart;
    /**
     * Cut edges are fractions of the width from 0 to 1; the defaults keep everything.
     */
    private float cutEnd = 1;

    public NewWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Levels from 0 to 32767, one for each stretch of the recording. */
    public void setLevels(List<Integer> levels) {
        this.levels = levels;
        invalidate();
    }

    /** The part played, from 0 to 1. */
    public void setPlayed(float played) {
        this.played = played;
        invalidate();
    }

    public void setCutMode(boolean cutMode) {
        this.cutMode = cutMode;
        // Entering or leaving cut mode resets the edges to the whole recording.
        cutStart = 0;
        cutEnd = 1;
        invalidate();
    }

    public float getCutStart() {
        return cutStart;
    }

    public float getCutEnd() {
        return cutEnd;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!cutMode || getWidth() == 0) {
            return false;
        }
        // Touch x as a fraction, clamped to 0..1 so a drag past either side stops at it.
        float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
        // The nearer edge moves and is held so start never passes end; with edges 0.2 and 0.8, a
        // touch at 0.4 moves the start. On a tie the end moves.
        if (Math.abs(x - cutStart) < Math.abs(x - cutEnd)) {
            cutStart = Math.min(x, cutEnd);
        } else {
            cutEnd = Math.max(x, cutStart);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int middle = getHeight() / 2;
        // Each level gets an equal slice; 50 levels on 500 px are 10 px each.
        float width = levels.isEmpty() ? 0 : (float) getWidth() / levels.size();
        for (int i = 0; i < levels.size(); i++) {
            float at = (float) i / levels.size();
            boolean kept = !cutMode || at >= cutStart && at < cutEnd;
            paint.setColor(!kept ? Color.LTGRAY : at < played ? Color.rgb(255, 140, 0) : Color.GRAY);
            // Half-height scales the level to half the view, at least 1 px so silence still shows.
            int half = Math.max(1, levels.get(i) * middle / 32768);
            canvas.drawRect(i * width, middle - half, (i + 1) * width, middle + half, paint);
        }
        if (cutMode) {
            paint.setColor(Color.RED);
            canvas.drawRect(cutStart * getWidth(), 0, cutStart * getWidth() + 4, getHeight(), paint);
            canvas.drawRect(cutEnd * getWidth() - 4, 0, cutEnd * getWidth(), getHeight(), paint);
        }
    }
}
