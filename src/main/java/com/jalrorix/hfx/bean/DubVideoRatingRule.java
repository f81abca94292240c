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

    /**
     * The total of the three scores weighed by the modulus, rounded.
     */
    public int total(float fluency, float integrity, float pron) {
        return Math.round(fluency * modulus.fluency + integrity * modulus.integrity + pron * modulus.pron);
    }

    /**
     * The stars (0-3) of the band that holds the total; a total in no band gets none.
     */
    public int stars(int total) {
        StartInterval[] bands = {star.zero_star, star.first_star, star.second_star, star.third_star};
        for (int i = bands.length - 1; i >= 0; i--) {
            if (bands[i] != null && total >= bands[i].min && total <= bands[i].max) {
                return i;
            }
        }
        return 0;
    }
}
