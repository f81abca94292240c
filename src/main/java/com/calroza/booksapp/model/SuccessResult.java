/*
 * Holds one public boolean success flag, which is false until code sets it.
 */
package com.calroza.booksapp.model;

public class SuccessResult {
    public boolean success;
}
