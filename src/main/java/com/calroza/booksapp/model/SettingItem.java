package com.calroza.booksapp.model;

/**
 * A settings row: its title and which setting it is (1 cache, 2 update, 3 market, 4 terms, 5 privacy, 6 server).
 */
public class SettingItem {
    public String title;
    public int type;

    public SettingItem(String title, int type) {
        this.title = title;
        this.type = type;
    }
}
