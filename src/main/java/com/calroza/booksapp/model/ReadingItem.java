package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * One reading record: a lesson the user has read, with the stars earned.
 */
public class ReadingItem {
    public String milesson_item_id;
    public int index;
    public String thumb_url;
    public int star;
    public int max_star;
    public String text;
    public String chinese_name;
    public String desc;
    public String last_dubbing;
    public long time;
    public JsonObject action;
}
