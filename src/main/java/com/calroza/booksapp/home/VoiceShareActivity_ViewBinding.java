/*
 * Wires VoiceShareActivity's bound fields and its overlay click handler to views found under a
 * source view, and clears them again on unbind. Each lookup uses findRequiredView, which throws
 * with the given field description when the id is missing, and castView checks the view's type.
 */
package com.calroza.booksapp.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;

public class VoiceShareActivity_ViewBinding<T extends VoiceShareActivity> implements Unbinder {
  protected T target;

  private View animationLayoutView;

  @UiThread
  public VoiceShareActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.animationLayout, "field 'aniLayout' and method 'onAnimationLayoutClick'");
    target.aniLayout = Utils.castView(view, R.id.animationLayout, "field 'aniLayout'", ConstraintLayout.class);
    // Kept so unbind can remove the click listener from this view.
    animationLayoutView = view;
    // The debouncing listener drops rapid repeat taps, so onAnimationLayoutClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAnimationLayoutClick();
      }
    });
    target.first_text = Utils.findRequiredViewAsType(source, R.id.first_text, "field 'first_text'", TextView.class);
    target.first_text2 = Utils.findRequiredViewAsType(source, R.id.first_text2, "field 'first_text2'", TextView.class);
    target.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", ImageView.class);
    target.actionBar = Utils.findRequiredView(source, R.id.action_bar, "field 'actionBar'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.aniLayout = null;
    target.first_text = null;
    target.first_text2 = null;
    target.score = null;
    target.actionBar = null;

    // Removing the listener drops the view's reference to the target through it.
    animationLayoutView.setOnClickListener(null);
    animationLayoutView = null;

    this.target = null;
  }
}
