/*
 * Holds the banner carousel's items, each with an image, a text and the action a tap takes.
 */
package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The banner carousel.
 */
public class BannerModel {
    public List<BannerItem> list;

    public static class BannerItem {
        public String img;
        public String text;
        public JsonObject action;
    }
}
