package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * The Find page's first row: its title and the guide link.
 */
public class HeaderItem {
    public String title;
    public JsonObject action;
}
