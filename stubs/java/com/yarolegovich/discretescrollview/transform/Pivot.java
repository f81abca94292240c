// Stand-in for the DiscreteScrollView library (not served): a pivot point on one axis of a view.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public class Pivot {
    private static final int AXIS_X = 0;
    private static final int AXIS_Y = 1;
    private static final int PIVOT_CENTER = -1;

    private final int axis;
    private final int pivotPoint;

    private Pivot(int axis, int pivotPoint) {
        this.axis = axis;
        this.pivotPoint = pivotPoint;
    }

    public void setOn(View view) {
        if (axis == AXIS_X) {
            view.setPivotX(pivotPoint == PIVOT_CENTER ? view.getWidth() * 0.5f : pivotPoint);
        } else {
            view.setPivotY(pivotPoint == PIVOT_CENTER ? view.getHeight() * 0.5f : pivotPoint);
        }
    }

    /**
     * Only CENTER here; the library's Pivot.Y also offers TOP and BOTTOM.
     */
    public enum Y {
        CENTER(PIVOT_CENTER);

        private final int pivotPoint;

        Y(int pivotPoint) {
            this.pivotPoint = pivotPoint;
        }

        public Pivot create() {
            return new Pivot(AXIS_Y, pivotPoint);
        }
    }
}
