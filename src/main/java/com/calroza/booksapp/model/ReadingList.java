package com.calroza.booksapp.model;

import java.util.List;

/**
 * The recent readings, shown as one horizontal row.
 */
public class ReadingList {
    public List<ReadingItem> list;
}
