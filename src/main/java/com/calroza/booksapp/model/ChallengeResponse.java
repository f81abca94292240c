package com.calroza.booksapp.model;

import java.util.List;

/**
 * A challenge quiz: its time in seconds, its exercises, and where its answers go.
 */
public class ChallengeResponse {
    public String retcode;
    public String description;
    public Data data;

    public static class Data {
        public long duration;
        public List<Exercise2> exercises;
        public String commit_url;
    }
}
