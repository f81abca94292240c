/*
 * Empty class with nothing declared, so its instances hold no data.
 */
package com.calroza.booksapp.model;

public class BookProgress {
}
