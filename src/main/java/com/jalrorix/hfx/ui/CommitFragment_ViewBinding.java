/*
 * Looks up the views of a CommitFragment's layout inside the given root view, stores them in the
 * fragment's fields, and wires two buttons so that either one calls the fragment's commit method.
 * unbind later nulls those fields and detaches both listeners. The constructor runs on the UI
 * thread once the layout exists. unbind works only once per binding, because it clears target and
 * throws if called again.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class CommitFragment_ViewBinding<T extends CommitFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from the same view it was set on.
   */
  private View commitClickView;

  private View classSubmitClickView;

  @UiThread
  public CommitFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the expected
    // type, so construction fails instead of leaving a field null.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.book_image, "field 'imageView'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.book_title, "field 'titleView'", TextView.class);
    target.subtitleView = Utils.findRequiredViewAsType(source, R.id.book_subtitle, "field 'subtitleView'", TextView.class);
    target.introduceEdit = Utils.findRequiredViewAsType(source, R.id.edit_introduce, "field 'introduceEdit'", EditText.class);
    View view;
    // Fetched as a plain View first because this view is both cast into a field and given a
    // listener.
    view = Utils.findRequiredView(source, R.id.commit_btn, "field 'commitBtn' and method 'commit'");
    target.commitBtn = Utils.castView(view, R.id.commit_btn, "field 'commitBtn'", Button.class);
    commitClickView = view;
    // The debouncing listener ignores a click that comes too soon after another, so a quick double
    // tap does not call commit twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commit();
      }
    });
    target.classCheckBox = Utils.findRequiredViewAsType(source, R.id.classCheckBox, "field 'classCheckBox'", CheckBox.class);
    // This second button is also routed to commit, the same handler as the first.
    view = Utils.findRequiredView(source, R.id.classubmitBtn, "field 'classubmitBtn' and method 'commit'");
    target.classubmitBtn = Utils.castView(view, R.id.classubmitBtn, "field 'classubmitBtn'", Button.class);
    classSubmitClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commit();
      }
    });
    target.classLayout = Utils.findRequiredViewAsType(source, R.id.classLayout, "field 'classLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;
    target.titleView = null;
    target.subtitleView = null;
    target.introduceEdit = null;
    target.commitBtn = null;
    target.classCheckBox = null;
    target.classubmitBtn = null;
    target.classLayout = null;

    // Listeners are removed so the views stop holding the anonymous listener, which references the
    // fragment.
    commitClickView.setOnClickListener(null);
    commitClickView = null;
    classSubmitClickView.setOnClickListener(null);
    classSubmitClickView = null;

    this.target = null;
  }
}
