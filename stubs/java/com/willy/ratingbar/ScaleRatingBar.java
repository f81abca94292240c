// Stand-in for SimpleRatingBar's ScaleRatingBar (com.github.ome450901:SimpleRatingBar, not served): the framework's RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * A row of stars; setRating is the framework's.
 */
public class ScaleRatingBar extends RatingBar {

    public ScaleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
