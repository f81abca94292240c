package com.calroza.booksapp.model;

import java.util.List;

/**
 * A picture book of a lesson: its pages, each with its picture and its read-aloud tracks.
 */
public class BookModel {
    public List<BookPage> bookpage;

    public static class BookPage {
        public String page_url;
        public List<ReadingTrack> track_info;
    }

    public static class ReadingTrack {
        public String mp3url;
        public String mp3url_hiq;
        public String text;
        public String translation;
    }
}
