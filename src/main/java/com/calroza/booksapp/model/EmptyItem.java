package com.calroza.booksapp.model;

/**
 * An empty section's hint: type 0 for readings, 1 for dubbing works.
 */
public class EmptyItem {
    public int type;
}
