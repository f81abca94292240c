package com.calroza.booksapp.model;

/**
 * The hint shown when no book has been bought; it leads to the grade tabs.
 */
public class EmptyHintModel {
}
