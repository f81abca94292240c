package com.calroza.booksapp.learning;

import com.calroza.booksapp.base.PictureStoreApp;
import com.calroza.booksapp.model.ChallengeListResponse;
import com.calroza.booksapp.model.ChallengeListResponse.Study.StudyItem;
import com.jalrorix.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The lesson being studied, shared by the lesson's screens.
 */
public class StudyManager {
    private static final StudyManager INSTANCE = new StudyManager();
    private Object currentStudy;
    private String studyContext;
    private List<ChallengeListResponse.Challenge> challenges = new ArrayList<>();
    private ChallengeListResponse.Challenge currentChallenge;
    private List<StudyItem> studyItems;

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

    /** Keeps a loaded lesson: its study and its challenges, and where it was opened from. */
    public void setLesson(ChallengeListResponse.Data data, String studyContext) {
        currentStudy = data.study;
        challenges = data.challenges;
        this.studyContext = studyContext;
    }

    public List<ChallengeListResponse.Challenge> getChallenges() {
        return challenges;
    }

    public ChallengeListResponse.Challenge getCurrentChallenge() {
        return currentChallenge;
    }

    public void setCurrentChallenge(ChallengeListResponse.Challenge currentChallenge) {
        this.currentChallenge = currentChallenge;
    }

    public List<StudyItem> getStudyItems() {
        return studyItems;
    }

    public void setStudyItems(List<StudyItem> studyItems) {
        this.studyItems = studyItems;
    }

    /** The start of the keys of the lesson's local records, one set per user and lesson. */
    public String getPrefKeyPrefix() {
        ChallengeListResponse.Study study = (ChallengeListResponse.Study) currentStudy;
        return PreferenceUtil.getLongLoginUserId(PictureStoreApp.getInstance()) + "_" + study.milesson_item_id + "_";
    }
}
