package com.calroza.booksapp.model;

import java.util.List;

/**
 * The grade tabs, each with its books.
 */
public class GradeSection {
    public String section;
    public List<GradeTab> list;

    public static class GradeTab {
        public String grade_name;
        public String grade_desc;
        public boolean select;
        public List<BookItem> list;
    }
}
