/*
 * Gson shape of a reply made of groups. Each group has a category, an optional section title with
 * its action, its rows, and the user's details.
 */
package com.calroza.booksapp.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The reply of /api/mybook and /api/user_center: groups of rows by category.
 */
public class StoreResponse {
    public Data data;

    public static class Data {
        public List<DataGroup> data_list;
    }

    public static class DataGroup {
        public String category;
        public Section section;
        /**
         * Kept as a raw JsonElement rather than a typed list, so any JSON shape is accepted here
         * and is left to the reader of the group to parse.
         */
        public JsonElement list;
        public UserInfo user_info;
    }

    public static class Section {
        public String title;
        public String more;
        public JsonObject action;
    }

    public static class UserInfo {
        public String head_image;
        public JsonObject action;
        public String title;
        public String subTitle;
        public String status;
        public String nick_name;
        public String userid;
        public String phonenum;
    }
}
