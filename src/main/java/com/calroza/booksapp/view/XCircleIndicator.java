/*
 * Draws a row of page-indicator dots, one per page, all filled, with the current page's dot in the
 * fill color and the others in the stroke color. The two-argument constructor reads radius,
 * spacing and both colors from XML attributes. The setters change the page count, the current page
 * and the colors, and each one triggers a redraw. onMeasure sizes the view to fit the dots plus
 * padding unless the parent fixes the size, and onDraw lays the dots out left to right starting at
 * the padding.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calroza.booksapp.R;

public class XCircleIndicator extends View {
    /**
     * Default radius in pixels, used when the attribute is absent; spacing is initialized from
     * this value.
     */
    private int radius = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor = 0xFFF0F0F0;
    private int strokeColor = Color.WHITE;

    private int pageCount = 1;
    private int currentPage = 0;
    private int spacing = radius;
    private float density;


    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    public XCircleIndicator(Context context) {
        this(context, null);
    }

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XCircleIndicator);
        try {
            // Both colors default to white when their attributes are missing, which replaces the
            // field initializers.
            fillColor = a.getColor(R.styleable.XCircleIndicator_fillColor, Color.WHITE);
            strokeColor = a.getColor(R.styleable.XCircleIndicator_strokeDotColor, Color.WHITE);
            radius = (int) a.getDimension(R.styleable.XCircleIndicator_radius, radius);
            // Read after radius, so a missing spacing attribute falls back to the radius just read
            // from the attributes, not to the field's initial value.
            spacing = (int) a.getDimension(R.styleable.XCircleIndicator_circleSpacing, radius);
            density = getContext().getResources().getDisplayMetrics().density;
            initPaint();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }
    }

    private void initPaint() {
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? fillColor : strokeColor);
            // Dot centers are one diameter plus spacing apart: with radius 4, spacing 4 and no
            // left padding, the centers fall at x 4, 16 and 28. A currentPage outside
            // 0..pageCount-1 leaves every dot in the stroke color.
            canvas.drawCircle(getPaddingLeft() + radius + (radius * 2 + spacing) * i, getPaddingTop() + radius, radius, paint);
        }
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int spec = MeasureSpec.getSize(widthMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = spec;
        } else {
            // The unconstrained width is the padding plus pageCount diameters plus the gaps
            // between dots. For 3 pages at radius 4 and spacing 4 that is 24 + 8 = 32 plus
            // padding; AT_MOST caps it at the parent's size.
            result = getPaddingLeft() + getPaddingRight() + pageCount * radius * 2 + (pageCount - 1) * spacing;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, spec);
            }
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int spec = MeasureSpec.getSize(heightMeasureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            result = spec;
        } else {
            // The height fits one dot diameter plus the vertical padding, with the same AT_MOST
            // cap.
            result = getPaddingTop() + getPaddingBottom() + radius * 2;
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, spec);
            }
        }
        return result;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }
}
