package com.google.android.exoplayer.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The thin progress strip shown while the controls are hidden: the played part over the track,
 * with the watched parts between them, in CSeekBar's colours.
 */
public class ProgressView extends View {
    private final Paint paint = new Paint();
    private int max = 100;
    private int progress;
    private boolean[] progressData;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressData(boolean[] data) {
        progressData = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(0x40FFFFFF);
        canvas.drawRect(0, 0, width, height, paint);
        // Each entry is an equal share of the length; e.g. 4 entries on 400 px are 100 px each.
        if (progressData != null && progressData.length > 0) {
            paint.setColor(0xFFFFC107);
            float step = width / (float) progressData.length;
            for (int i = 0; i < progressData.length; i++) {
                if (progressData[i])
                    canvas.drawRect(i * step, 0, (i + 1) * step, height, paint);
            }
        }
        if (max > 0) {
            paint.setColor(0xFF00B9FF);
            canvas.drawRect(0, 0, width * Math.min(progress, max) / (float) max, height, paint);
        }
    }
}
