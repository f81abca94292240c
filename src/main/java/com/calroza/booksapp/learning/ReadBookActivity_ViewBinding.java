/*
 * Binds the views of a book-reading layout into fields of the given activity and wires four of
 * them to click handlers, then releases everything on unbind. The constructor looks up each
 * required id in the source view, casts it, stores it on the target, and keeps the four clickable
 * views in private fields so their listeners can be detached later. Each instance supports one
 * bind and one unbind: a second unbind throws because the target reference has already been
 * cleared.
 */
package com.calroza.booksapp.learning;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;
import com.jalrorix.commonlib.view.HackyViewPager;

public class ReadBookActivity_ViewBinding<T extends ReadBookActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it as the still-bound marker.
     */
    protected T target;
    /**
     * Held apart from target.back so unbind can still reach the view after the target's fields
     * have been nulled.
     */
    private View backView;
    private View actionLayoutView;
    private View playView;
    private View transView;

    @UiThread
    public ReadBookActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Reused for each view that needs both a field and a click handler. The description string
        // in each lookup is the text Butter Knife puts in the exception it throws when the id is
        // absent.
        View view;
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'backPressed'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", ImageView.class);
        backView = view;
        // The debouncing listener drops a click that follows another one too closely, so a quick
        // double tap calls backPressed only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.backPressed();
            }
        });
        target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.action_layout, "field 'action_layout' and method 'actionPressed'");
        target.action_layout = Utils.castView(view, R.id.action_layout, "field 'action_layout'", LinearLayout.class);
        actionLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.actionPressed();
            }
        });
        target.action_text = Utils.findRequiredViewAsType(source, R.id.action_text, "field 'action_text'", TextView.class);
        target.title_bg = Utils.findRequiredView(source, R.id.title_bg, "field 'title_bg'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.play, "field 'play' and method 'playPressed'");
        // play is stored as a plain View, so unlike the other clickable views it needs no cast.
        target.play = view;
        playView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.playPressed();
            }
        });
        view = Utils.findRequiredView(source, R.id.trans, "field 'trans' and method 'transPressed'");
        target.trans = Utils.castView(view, R.id.trans, "field 'trans'", CheckedTextView.class);
        transView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.transPressed();
            }
        });
        // If any of these lookups fails, the constructor throws here, and the fields assigned
        // above stay set on the target.
        target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
        target.imagePager = Utils.findRequiredViewAsType(source, R.id.image_pager, "field 'imagePager'", HackyViewPager.class);
        target.pagerIndex = Utils.findRequiredViewAsType(source, R.id.page_index, "field 'pagerIndex'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind, since target is nulled at the end of this method.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.action = null;
        target.action_layout = null;
        target.action_text = null;
        target.title_bg = null;
        target.title = null;
        target.play = null;
        target.trans = null;
        target.pager = null;
        target.imagePager = null;
        target.pagerIndex = null;

        // The anonymous listeners capture target, so detaching them keeps the views from holding
        // the activity after unbind.
        backView.setOnClickListener(null);
        backView = null;
        actionLayoutView.setOnClickListener(null);
        actionLayoutView = null;
        playView.setOnClickListener(null);
        playView = null;
        transView.setOnClickListener(null);
        transView = null;

        // Cleared last so the check above trips on any later call.
        this.target = null;
    }
}
