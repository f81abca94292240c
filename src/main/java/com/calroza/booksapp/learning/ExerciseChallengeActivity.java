package com.calroza.booksapp.learning;

import com.calroza.booksapp.base.BaseActivity;

/**
 * The timed quiz of a lesson's challenge (StudyManager's current challenge), opened from its card.
 */
public class ExerciseChallengeActivity extends BaseActivity {
}
