// Stand-in for the DiscreteScrollView library (not served): the item transformer that the carousel applies.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /**
     * pos is the item's distance from the centre in items: 0 at the centre, -1 and 1 beside it.
     */
    void transformItem(View item, float position);
}
