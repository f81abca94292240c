package com.jalrorix.hfx.bean;

public class DubVideoRatingRule {
    /**
     * Four star bands, each given by a min and max score.
     */
    public Start star;//视频配音的打分区间4个元素
    /**
     * One float for each scoring dimension: fluency, integrity and pron.
     */
    public RuleModulus modulus;//打分中的维度

    public static class StartInterval {
        public int min;
        public int max;
    }

    public static class Start {
        public StartInterval zero_star;//零星区间
        public StartInterval first_star;//一星区间
        public StartInterval second_star;//二星区间
        public StartInterval third_star;//三星区间
    }

    public static class RuleModulus {
        public float fluency;//流利度
        public float integrity;//完整度
        public float pron;//发音
    }
}
