/*
 * Immutable holder of one int index, set only by the constructor.
 */
package com.calroza.booksapp.model;

public class ItemIndex {
    private int index;

    public ItemIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
