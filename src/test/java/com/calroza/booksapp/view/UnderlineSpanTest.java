/*
 * Draws "ab cd" at 40 px with a span on "cd" into a bitmap using native graphics. It then counts
 * pixels of one colour in the span's columns within a band of rows, to test where each span paints
 * its underline, text and icon.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnderlineSpanTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Bitmap bitmap;
    /**
     * Set by draw and read by count, so count only works after a draw.
     */
    private int left, right, baseline;

    /** Lays out "ab cd" with the span on "cd" and draws it; left/right/baseline place the span. */
    private void draw(Object span) {
        SpannableString text = new SpannableString("ab cd");
        text.setSpan(span, 3, 5, 0);
        TextPaint paint = new TextPaint();
        paint.setTextSize(40);
        Layout layout = StaticLayout.Builder.obtain(text, 0, 5, paint, 300).build();
        bitmap = Bitmap.createBitmap(300, layout.getHeight(), Bitmap.Config.ARGB_8888);
        layout.draw(new Canvas(bitmap));
        // left is where character 3 starts and right is the end of the line, which is also the end
        // of "cd".
        left = (int) layout.getPrimaryHorizontal(3);
        right = (int) layout.getLineRight(0);
        baseline = layout.getLineBaseline(0);
    }

    /** Pixels of the colour in the span's columns, between rows top and bottom. */
    private int count(int color, int top, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                n += bitmap.getPixel(x, y) == color ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void coloredUnderlineIsBlueWhenHighlightedAndGreyUnderItsText() {
        draw(new ColoredUnderlineSpan(context, true, false));
        // At least one pixel per column in the two rows under the baseline means the underline
        // runs the span's full width.
        assertTrue(count(0xFF00B9FF, baseline + 1, baseline + 3) >= right - left);
        // The highlighted span paints its text in neither 0xFF00B9FF nor black.
        assertEquals(0, count(0xFF00B9FF, 0, baseline) + count(Color.BLACK, 0, baseline));

        draw(new ColoredUnderlineSpan(context, false, true));
        assertTrue(count(0xFF333333, baseline + 1, baseline + 3) >= right - left);
        // The other flag paints the glyphs in 0xFF333333 too, so more than 20 such pixels appear
        // above the baseline.
        assertTrue(count(0xFF333333, 0, baseline) > 20);
    }

    @Test
    public void iconUnderlineDrawsTheIconOnTheBaselineOverAnUnderline() {
        Bitmap icon = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        draw(new IconUnderlineSpan(context, icon));
        // All 100 red pixels lie in the 10 rows just above the baseline, so the icon stands on it.
        assertEquals(100, count(Color.RED, baseline - 10, baseline));
        assertTrue(count(0xFF333333, baseline + 1, baseline + 3) >= right - left);
    }
}
