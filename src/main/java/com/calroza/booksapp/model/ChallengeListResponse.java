package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A lesson and its steps.
 */
public class ChallengeListResponse {
    public String retcode;
    public String description;
    public Data data;

    public static class Data {
        public Study study;
        public List<Challenge> challenges;
    }

    /** A card of the lesson: the study (progress levels 0-3) or a challenge with stars (progress -1). */
    public static class Challenge {
        public long milesson_item_id;
        public String url;
        public int progress;
        public String image;
        public String challenge_name;
        public String task_type;
        public int star;
        public int is_locked;
        public int is_buy;
    }

    /** The study step of a lesson. */
    public static class Study {
        public String text;
        public long milesson_item_id;

        /** One of the study's three steps: "word", "reading" or "video", with its data. */
        public static class StudyItem {
            public String item_id;
            public String type;
            public JsonObject data;
        }
    }
}
