package com.calroza.booksapp.model;

/**
 * An option of an exercise: a text or an image URL, and whether it is a right answer.
 */
public class ExerciseOption {
    public String content_type;
    public String content;
    public boolean is_correct;
}
