package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * One account cell under the Me header.
 */
public class AccountItem {
    public String top_text;
    public String bottom_text;
    public JsonObject action;
}
