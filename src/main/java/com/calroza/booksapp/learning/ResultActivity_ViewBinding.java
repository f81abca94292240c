/*
 * Binds a ResultActivity's view fields to views found under a given root view and sends clicks on
 * two of them to the activity, then undoes all of it in unbind. The constructor looks up each id,
 * checks its type and stores the view on the target. The button and the animation layout also get
 * click listeners that call nextLink and onAnimationLayoutClick. Those two views are also kept in
 * this object's own fields, so unbind can still remove their listeners after clearing the target's
 * fields. unbind can run only once per instance.
 */
package com.calroza.booksapp.learning;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;

public class ResultActivity_ViewBinding<T extends ResultActivity> implements Unbinder {
    protected T target;

    /**
     * These hold the same views as target.btn and target.aniLayout, kept here so unbind can detach
     * their listeners after the target's fields are already null.
     */
    private View btnView;
    private View animationLayoutView;

    @UiThread
    public ResultActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is absent under source or the view has another
        // type, and the quoted text names the field in that error.
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
        target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
        target.index1 = Utils.findRequiredViewAsType(source, R.id.index1, "field 'index1'", TextView.class);
        target.index2 = Utils.findRequiredViewAsType(source, R.id.index2, "field 'index2'", TextView.class);
        target.index3 = Utils.findRequiredViewAsType(source, R.id.index3, "field 'index3'", TextView.class);
        target.index_text1 = Utils.findRequiredViewAsType(source, R.id.index_text1, "field 'index_text1'", TextView.class);
        target.index_text2 = Utils.findRequiredViewAsType(source, R.id.index_text2, "field 'index_text2'", TextView.class);
        target.index_text3 = Utils.findRequiredViewAsType(source, R.id.index_text3, "field 'index_text3'", TextView.class);
        target.line1 = Utils.findRequiredViewAsType(source, R.id.line1, "field 'line1'", TextView.class);
        target.line2 = Utils.findRequiredViewAsType(source, R.id.line2, "field 'line2'", TextView.class);
        // The button is first fetched as a plain View so the same object can be cast into the
        // field and also given the click listener.
        view = Utils.findRequiredView(source, R.id.btn, "field 'btn' and method 'nextLink'");
        target.btn = Utils.castView(view, R.id.btn, "field 'btn'", Button.class);
        btnView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // does not run nextLink twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.nextLink();
            }
        });
        view = Utils.findRequiredView(source, R.id.animationLayout, "field 'aniLayout' and method 'onAnimationLayoutClick'");
        target.aniLayout = Utils.castView(view, R.id.animationLayout, "field 'aniLayout'", ConstraintLayout.class);
        animationLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onAnimationLayoutClick();
            }
        });
        target.first_text = Utils.findRequiredViewAsType(source, R.id.first_text, "field 'first_text'", TextView.class);
        target.first_text2 = Utils.findRequiredViewAsType(source, R.id.first_text2, "field 'first_text2'", TextView.class);
        target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws instead of silently
        // doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.image = null;
        target.text1 = null;
        target.text2 = null;
        target.index1 = null;
        target.index2 = null;
        target.index3 = null;
        target.index_text1 = null;
        target.index_text2 = null;
        target.index_text3 = null;
        target.line1 = null;
        target.line2 = null;
        target.btn = null;
        target.aniLayout = null;
        target.first_text = null;
        target.first_text2 = null;
        target.score = null;


        // Removing the listeners stops the views from keeping references to the anonymous
        // listeners, which capture the target.
        btnView.setOnClickListener(null);
        btnView = null;
        animationLayoutView.setOnClickListener(null);
        animationLayoutView = null;

        // Clearing target marks the binding as spent and arms the check at the top of this method.
        this.target = null;
    }
}
