// Stand-in for TopSnackbar (com.androidadvance:topsnackbar, not served): a message bar at the top of the
// screen's content that goes away by itself.
package com.androidadvance.topsnackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TSnackbar {
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final ViewGroup parent;
    private final FrameLayout view;
    private final int duration;

    private TSnackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new FrameLayout(parent.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView textView = new TextView(parent.getContext());
        textView.setId(com.calroza.booksapp.R.id.snackbar_text);
        textView.setText(text);
        textView.setPadding(36, 24, 36, 24);
        view.addView(textView);
    }

    /** A bar over the view, which is the screen's content (or a view in it). */
    public static TSnackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = view instanceof FrameLayout ? (ViewGroup) view : (ViewGroup) view.getRootView().findViewById(android.R.id.content);
        return new TSnackbar(parent, text, duration);
    }

    public View getView() {
        return view;
    }

    public void show() {
        parent.addView(view);
        view.postDelayed(() -> parent.removeView(view), duration == LENGTH_LONG ? 2750 : 1500);
    }
}
