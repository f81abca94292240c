/*
 * Gson fields of one reader's lesson report: who read it, the book, counts of words and answers,
 * answer rate and dubbing score.
 */
package com.calroza.booksapp.model;

/**
 * A reader's report of one lesson.
 */
public class UserReport {
    public long milesson_item_id;
    public String head_image;
    public String nick_name;
    public int pb_num;
    public String thumb_url;
    public String chinese_name;
    public String text;
    public int word_num;
    public String title;
    public int answer_right_num;
    public int answer_num;
    public int answer_rate;
    public int dubbing_score;
}
