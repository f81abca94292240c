// Stand-in for the DiscreteScrollView library (not served): the direction in which the carousel scrolls.
package com.yarolegovich.discretescrollview;

public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}
