/*
 * Immutable holder of one int index, set only by the constructor.
 */
package com.calroza.booksapp.model;

public class ItemPosition {
    private int index;

    public ItemPosition(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
