/*
 * Replaces a span of text with a dark underline as wide as the text, plus a bitmap drawn at its
 * natural size with its bottom on the baseline and its left edge at the span start. The text
 * itself is not drawn. getSize measures the text and caches the width, and draw uses that width
 * for the underline, so draw depends on getSize having run first for the same range.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.style.ReplacementSpan;

import com.jalrorix.util.Utils;

public class IconUnderlineSpan extends ReplacementSpan {
    private Bitmap icon;
    private int width;
    private Context context;
    private int cachedWidth;

    public IconUnderlineSpan(Context context, Bitmap bitmap) {
        this.context = context;
        this.icon = bitmap;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        text.toString().substring(start, end);
        width = (int) paint.measureText(text, start, end);
        cachedWidth = width;
        return width;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        paint.setColor(0xFF333333);
        paint.setStrokeWidth(Utils.dp2px(context, 1.5f));
        canvas.drawLine(x, y + Utils.dp2px(context, 2.0f), x + cachedWidth, y + Utils.dp2px(context, 2.0f), paint);
        // The source is the whole bitmap and the destination has the same size, so there is no
        // scaling. A bitmap wider than the measured text extends beyond the width reserved for the
        // span.
        Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        RectF dst = new RectF(x, y - icon.getHeight(), x + icon.getWidth(), y);
        canvas.drawBitmap(icon, src, dst, paint);
    }
}
