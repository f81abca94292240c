package com.calroza.booksapp.model;

import java.util.List;

/**
 * An exercise of a challenge quiz: its question, its options or the segments to sort, and what the
 * user answered.
 */
public class Exercise2 {
    public String type;
    public String sub_type;
    public Question question;
    public List<ExerciseOption> options;
    public List<SourceSegment> source_sequence;
    public List<SourceSegment> destination_sequence;
    public boolean answerCorrect;
    public String user_answer;
    public List<String> userAnsweList;
    /** Seconds the user spent on it. */
    public long used_time;

    public static class Question {
        public String text;
        public String reference;
        public String attach_type;
        public String attach;
        public String input_type;
        public String input;
    }

    /**
     * A piece of the sentence ("[]" marks a blank), or a word to sort: its index is the blank it
     * belongs in.
     */
    public static class SourceSegment {
        public String content;
        public int index;
        public String content_type;
    }
}
