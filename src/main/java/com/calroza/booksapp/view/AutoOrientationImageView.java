package com.calroza.booksapp.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that tells its callback whether its picture is wider than high, so that the screen
 * can turn to suit it.
 */
public class AutoOrientationImageView extends ImageView {
    private Callback callback;

    public interface Callback {
        void onOrientation(boolean landscape);
    }

    public AutoOrientationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && callback != null) {
            callback.onOrientation(drawable.getIntrinsicWidth() > drawable.getIntrinsicHeight());
        }
    }
}
