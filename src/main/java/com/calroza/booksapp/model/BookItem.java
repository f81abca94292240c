package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * A book as the home lists show it. The flags below the server fields are set by the lists.
 */
public class BookItem {
    public String product_img;
    public String product_name;
    public String product_subtitle;
    public String valid_date;
    public String btn_text;
    public JsonObject btn_action;
    public JsonObject action;
    public String period;
    public String lexile;
    public String tag;
    public String reading_num;

    public boolean recommend;
    public int serialNumber;
    public boolean isLastItem;
    public boolean firstItem;
    public boolean lastItem;
}
