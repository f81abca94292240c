/*
 * Binds a Butter Knife target activity's views from an inflated layout, so construction must
 * happen after that layout exists and `unbind()` must be called once when the views are no longer
 * needed. The constructor looks up each required view by id, casts it into the matching field on
 * the target, and gives the five clickable views debounced listeners. Every one of those listeners
 * calls the same `target.onClick(v)`. `unbind()` reverses this: it nulls the target's fields,
 * detaches the listeners and drops the target.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.commonlib.view.CircleImageView;
import com.jalrorix.hfx.R;

public class SaveVideoActivity_ViewBinding<T extends SaveVideoActivity> implements Unbinder {
  /**
   * Stays non-null from construction until `unbind()`; the null value afterwards is what
   * `unbind()` checks to reject a second call.
   */
  protected T target;

  /**
   * These private view references exist so `unbind()` can detach the listeners later;
   * `blankSubTypeView` has no field on the target, so its entry here is the only reference to it.
   */
  private View viewPhotoView;

  private View viewSubtypeTv;

  private View viewSubmitBtn;

  private View viewClassubmitBtn;

  private View viewBlankSubTypeView;

  @UiThread
  public SaveVideoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The view is found as a plain `View` first because the same object is both cast into the
    // target field and given a listener. If the id is missing or of the wrong class, the
    // description string goes into the thrown exception.
    view = Utils.findRequiredView(source, R.id.photoView, "field 'photoView' and method 'onClick'");
    target.photoView = Utils.castView(view, R.id.photoView, "field 'photoView'", CircleImageView.class);
    viewPhotoView = view;
    // The debouncing listener drops repeated taps that arrive too close together. The target
    // receives the clicked view, so `onClick` must tell the five sources apart by their ids.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.subtypeTv, "field 'subtypeTv' and method 'onClick'");
    target.subtypeTv = Utils.castView(view, R.id.subtypeTv, "field 'subtypeTv'", TextView.class);
    viewSubtypeTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", LinearLayout.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.subTypeLayout = Utils.findRequiredViewAsType(source, R.id.subTypeLayout, "field 'subTypeLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    viewSubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.classCheckBox = Utils.findRequiredViewAsType(source, R.id.classCheckBox, "field 'classCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.classubmitBtn, "field 'classubmitBtn' and method 'onClick'");
    target.classubmitBtn = Utils.castView(view, R.id.classubmitBtn, "field 'classubmitBtn'", Button.class);
    viewClassubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.classLayout = Utils.findRequiredViewAsType(source, R.id.classLayout, "field 'classLayout'", LinearLayout.class);
    // Only a click handler is wanted for this view, so it is not cast or stored on the target.
    view = Utils.findRequiredView(source, R.id.blankSubTypeView, "method 'onClick'");
    viewBlankSubTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling `unbind()` twice fails loudly here instead of hitting null views further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoView = null;
    target.titleEt = null;
    target.subtypeTv = null;
    target.categoryLayout = null;
    target.introEt = null;
    target.recyclerview = null;
    target.subTypeLayout = null;
    target.submitBtn = null;
    target.classCheckBox = null;
    target.classubmitBtn = null;
    target.classLayout = null;

    // Each listener holds the target, so a view that outlived the binding would still call into
    // the activity unless its listener is removed here.
    viewPhotoView.setOnClickListener(null);
    viewPhotoView = null;
    viewSubtypeTv.setOnClickListener(null);
    viewSubtypeTv = null;
    viewSubmitBtn.setOnClickListener(null);
    viewSubmitBtn = null;
    viewClassubmitBtn.setOnClickListener(null);
    viewClassubmitBtn = null;
    viewBlankSubTypeView.setOnClickListener(null);
    viewBlankSubTypeView = null;

    // Cleared last, so any later `unbind()` call stops at the null check above.
    this.target = null;
  }
}
