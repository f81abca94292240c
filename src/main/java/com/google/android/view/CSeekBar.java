package com.google.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that also draws which parts of the video were watched. The parts are drawn under the
 * progress drawable, so that drawable needs a see-through track (player_seekbar_watched_bg).
 */
public class CSeekBar extends SeekBar {
    private final Paint paint = new Paint();
    private boolean[] progressData;

    public CSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFFFFC107);
    }

    /**
     * Each entry is an equal share of the track, true when that share was watched; e.g. 4 entries
     * on a 400 px track are 100 px each.
     */
    public void setProgressData(boolean[] data) {
        progressData = data;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable track = getProgressDrawable();
        if (progressData != null && progressData.length > 0 && track != null) {
            Rect bounds = track.getBounds();
            float step = bounds.width() / (float) progressData.length;
            canvas.save();
            // The track's bounds are relative to the padding, as ProgressBar draws it.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            for (int i = 0; i < progressData.length; i++) {
                if (progressData[i])
                    canvas.drawRect(bounds.left + i * step, bounds.top, bounds.left + (i + 1) * step, bounds.bottom, paint);
            }
            canvas.restore();
        }
        super.onDraw(canvas);
    }
}
