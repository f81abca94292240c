/*
 * Gson fields of one dubbing work: its id, index, thumbnail, video name and file, and tap action.
 */
package com.calroza.booksapp.model;

import com.google.gson.JsonObject;

/**
 * One dubbing work of the user.
 */
public class VoiceItem {
    public String dw_id;
    public int index;
    public String thumb_url;
    public String last_dubbing;
    public String video_name;
    public String video;
    public JsonObject action;
}
