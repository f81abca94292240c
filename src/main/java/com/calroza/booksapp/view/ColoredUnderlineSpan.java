/*
 * Replaces a span of text with a colored line drawn just below its baseline, and optionally the
 * text itself, while reporting the text's measured width so layout reserves the same space.
 * getSize stores that width in a field, and draw reuses it for the line length, so draw relies on
 * getSize having run first for the same range.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.jalrorix.util.Utils;

public class ColoredUnderlineSpan extends ReplacementSpan {
    private boolean highlighted;
    private boolean showText;
    private int textWidth;
    private Context context;

    public ColoredUnderlineSpan(Context context, boolean highlighted, boolean showText) {
        this.highlighted = highlighted;
        this.showText = showText;
        this.context = context;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The cast truncates, so a measured 42.7 px becomes 42, both for the space reserved in
        // layout and for the underline length.
        textWidth = (int) paint.measureText(text, start, end);
        return textWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The color is set on the shared paint, so when showText is true the text is drawn in the
        // same color as the line.
        if (highlighted) {
            paint.setColor(0xFF00B9FF);
        } else {
            paint.setColor(0xFF333333);
        }
        paint.setStrokeWidth(Utils.dp2px(context, 1.5f));
        canvas.drawLine(x, y + Utils.dp2px(context, 2.0f), x + textWidth, y + Utils.dp2px(context, 2.0f), paint);
        if (showText) {
            String origin = text.toString().substring(start, end);
            canvas.drawText(origin, x, y, paint);
        }
    }
}
