/*
 * Binds views from a SaveAudioActivity layout to the activity's fields and routes their clicks to
 * its onClick method. The constructor looks up each view by id and casts it where the field has a
 * specific type. It attaches a debouncing click listener to the five clickable views and keeps its
 * own reference to each one. unbind is meant to follow construction exactly once: it nulls the
 * activity's fields, detaches the listeners and clears the target.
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

public class SaveAudioActivity_ViewBinding<T extends SaveAudioActivity> implements Unbinder {
  /**
   * Held until unbind runs; a null value afterwards marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept apart from the target's field so unbind can still reach the view to remove its listener
   * after that field is nulled.
   */
  private View viewPhotoView;

  private View viewBlankSubTypeView;

  private View viewSubtypeTv;

  private View viewSubmitBtn;

  private View viewClassubmitBtn;

  /**
   * Every lookup is required, so a missing id or a view of the wrong type stops binding with an
   * exception naming the field. The layout and the activity's fields must therefore stay in step.
   */
  @UiThread
  public SaveAudioActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.photo_view, "field 'photoView' and method 'onClick'");
    target.photoView = Utils.castView(view, R.id.photo_view, "field 'photoView'", CircleImageView.class);
    viewPhotoView = view;
    // All five listeners call the same onClick, so the activity tells them apart by the view
    // passed in. The debouncing base class drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.subtypeTv, "field 'subtypeTv' and method 'onClick'");
    target.subtypeTv = Utils.castView(view, R.id.subtypeTv, "field 'subtypeTv'", TextView.class);
    viewSubtypeTv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    target.titleEt = Utils.findRequiredViewAsType(source, R.id.titleEt, "field 'titleEt'", EditText.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.submitBtn, "field 'submitBtn' and method 'onClick'");
    target.submitBtn = Utils.castView(view, R.id.submitBtn, "field 'submitBtn'", Button.class);
    viewSubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.categoryLayout = Utils.findRequiredViewAsType(source, R.id.categoryLayout, "field 'categoryLayout'", LinearLayout.class);
    // Stored as a plain View, so unlike the other clickable views no cast is done.
    view = Utils.findRequiredView(source, R.id.blankSubTypeView, "field 'blankSubTypeView' and method 'onClick'");
    target.blankSubTypeView = view;
    viewBlankSubTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.subTypeLayout = Utils.findRequiredViewAsType(source, R.id.subTypeLayout, "field 'subTypeLayout'", LinearLayout.class);
    target.classCheckBox = Utils.findRequiredViewAsType(source, R.id.classCheckBox, "field 'classCheckBox'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.classubmitBtn, "field 'classubmitBtn' and method 'onClick'");
    target.classubmitBtn = Utils.castView(view, R.id.classubmitBtn, "field 'classubmitBtn'", Button.class);
    viewClassubmitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.classLayout = Utils.findRequiredViewAsType(source, R.id.classLayout, "field 'classLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Reading the field into a local first makes a second call fail here with a clear message,
    // before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.photoView = null;
    target.subtypeTv = null;
    target.recyclerview = null;
    target.titleEt = null;
    target.introEt = null;
    target.submitBtn = null;
    target.categoryLayout = null;
    target.blankSubTypeView = null;
    target.subTypeLayout = null;
    target.classCheckBox = null;
    target.classubmitBtn = null;
    target.classLayout = null;

    // Detaching the listeners leaves the views no longer referencing anonymous classes that
    // capture the target.
    viewPhotoView.setOnClickListener(null);
    viewPhotoView = null;
    viewSubtypeTv.setOnClickListener(null);
    viewSubtypeTv = null;
    viewSubmitBtn.setOnClickListener(null);
    viewSubmitBtn = null;
    viewBlankSubTypeView.setOnClickListener(null);
    viewBlankSubTypeView = null;
    viewClassubmitBtn.setOnClickListener(null);
    viewClassubmitBtn = null;

    // Cleared last so the check above rejects any later call.
    this.target = null;
  }
}
