package com.calroza.booksapp.home;

import com.calroza.booksapp.base.BaseActivity;

/**
 * The settings screen, opened with its "title".
 */
public class SettingActivity extends BaseActivity {
}
