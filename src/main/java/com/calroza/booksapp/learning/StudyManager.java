package com.calroza.booksapp.learning;

/**
 * The lesson being studied, shared by the lesson's screens.
 */
public class StudyManager {
    private static final StudyManager INSTANCE = new StudyManager();
    private Object currentStudy;
    private String studyContext;

    public static StudyManager getInstance() {
        return INSTANCE;
    }

    public Object getCurrentStudy() {
        return currentStudy;
    }

    /** Where the study was opened from, for the analytics of its steps. */
    public String getStudyContext() {
        return studyContext;
    }
}
