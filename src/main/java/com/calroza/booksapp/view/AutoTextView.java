/*
 * Limits the title to two lines and turns on uniform auto-sizing with the support library's
 * defaults, so a long title is drawn in a smaller font instead of being cut off.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A title that shrinks its text to fit two lines.
 */
public class AutoTextView extends AppCompatTextView {

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        android.support.v4.widget.TextViewCompat.setAutoSizeTextTypeWithDefaults(this,
                android.support.v4.widget.TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
