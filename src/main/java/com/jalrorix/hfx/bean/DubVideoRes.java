package com.jalrorix.hfx.bean;

import java.util.List;

/**
 * The payload of DubVideoNewRes: a lesson's clip, the sentences to dub with their times in the
 * clip (ms), and the rule that turns the scores into stars.
 */
public class DubVideoRes {
    public long milesson_item_id;
    public String title;
    public String video_url;
    public List<Sentence> sentences;
    public DubVideoRatingRule rating_rule;

    public static class Sentence {
        public String text;
        public int start;
        public int end;
    }
}
