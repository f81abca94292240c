package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * A section's title row; action holds the url of its full list.
 */
public class SectionHeader {
    public String title;
    public String more;
    public String type;
    public JsonObject action;
}
