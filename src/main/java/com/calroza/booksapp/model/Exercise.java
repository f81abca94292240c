package com.calroza.booksapp.model;

/**
 * A question of a lesson's word step: the word, its picture and its sound.
 */
public class Exercise {
    public Question question;

    public static class Question {
        public String text;
        public String image;
        public String audio;
    }
}
