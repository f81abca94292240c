package com.calroza.booksapp.model;

/**
 * A lesson and its steps.
 */
public class ChallengeListResponse {

    /** The study step of a lesson. */
    public static class Study {
        public String text;
        public long milesson_item_id;
    }
}
