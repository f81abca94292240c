package com.calroza.booksapp.learning;

import com.calroza.booksapp.base.BaseActivity;

/**
 * A lesson's guide, opened with the lesson's "url".
 */
public class GuideActivity extends BaseActivity {
}
