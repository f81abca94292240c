package com.calroza.booksapp.home;

import com.calroza.booksapp.base.BaseActivity;

/**
 * A section's full list, opened with its "title", "type" and "action" url.
 */
public class ShowMoreActivity extends BaseActivity {
}
