package com.calroza.booksapp.model;

/**
 * A separator row.
 */
public class LineItem {
}
