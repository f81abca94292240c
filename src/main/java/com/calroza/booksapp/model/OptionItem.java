package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * One option row of the Me page.
 */
public class OptionItem {
    public String icon;
    public String title;
    public JsonObject action;
}
