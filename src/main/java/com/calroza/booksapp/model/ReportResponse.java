package com.calroza.booksapp.model;

/**
 * A lesson's reading report with the points that a first win gave.
 */
public class ReportResponse {
    public Data data;

    public static class Data {
        public UserReport user_report_data;
        public int first_win_points;
    }
}
