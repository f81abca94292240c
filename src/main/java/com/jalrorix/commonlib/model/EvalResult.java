package com.jalrorix.commonlib.model;

import java.util.List;

/**
 * The speech engine's score of one read sentence: overall, fluency, integrity and pronunciation
 * (0-100), and each word's score.
 */
public class EvalResult {
    public int overall;
    public int fluency;
    public int integrity;
    public int pron;
    public List<Detail> details;

    public static class Detail {
        public String word;
        public String score;
    }
}
