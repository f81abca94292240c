/*
 * Scales items of a DiscreteScrollView by their distance from the center: pos 0 gets full size and
 * pos ±1 gets minScale. setMinScale sets both minScale and scaleRange; before it runs, both are 0.
 */
package com.calroza.booksapp.view;

import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;
import com.yarolegovich.discretescrollview.transform.Pivot;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
    private Pivot pivot;
    private float minScale;
    private float scaleRange;

    public ScaleTransformer() {
        this.pivot = Pivot.Y.CENTER.create();
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        this.scaleRange = 1.0f - minScale;
    }

    @Override
    public void transformItem(View view, float pos) {
        // The horizontal pivot moves with position: pos 0 pivots at the middle of the view, pos 1
        // at 15% of its width and pos -1 at 85%. The Y-center pivot applied next leaves this X
        // value alone.
        view.setPivotX(view.getWidth() * (0.5f - 0.35f * pos));
        pivot.setOn(view);
        // With minScale 0.8, pos 0.5 gives 0.8 + 0.2 × 0.5 = 0.9. For |pos| above 1 the scale
        // falls below minScale.
        float scale = minScale + scaleRange * (1f - Math.abs(pos));
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
