package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The Me page's header: the user, or the login prompt, and the account cells.
 */
public class UserHeaderItem {
    public String url;
    public JsonObject action;
    public String title;
    public String subTitle;
    public String status;
    public String nick_name;
    public String userid;
    public String phonenum;
    public List<AccountItem> list;
}
