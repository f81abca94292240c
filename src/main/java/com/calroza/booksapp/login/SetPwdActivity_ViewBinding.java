/*
 * Wires SetPwdActivity's annotated fields to views found under a given root view, and routes
 * clicks on five views to the activity's loginQuestion, setPwd, back, skip and hideKeyboard
 * methods. The constructor fills the fields and installs debouncing listeners, keeping its own
 * reference to each clicked view. unbind later nulls the fields, removes those listeners and
 * clears target, so it can run only once per binding.
 */
package com.calroza.booksapp.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;

public class SetPwdActivity_ViewBinding<T extends SetPwdActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind; null marks the binding as cleared.
   */
  protected T target;

  /**
   * These keep the clickable views so unbind can detach their listeners after the target's fields
   * have been nulled.
   */
  private View viewBtn;

  private View viewTextQuestion;

  private View viewLayout;

  private View viewTitle;

  private View viewMenuText;

  @UiThread
  public SetPwdActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type; the quoted
    // text names the field in that error.
    target.text1 = Utils.findRequiredViewAsType(source, R.id.text1, "field 'text1'", TextView.class);
    target.text2 = Utils.findRequiredViewAsType(source, R.id.text2, "field 'text2'", TextView.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit, "field 'editText'", EditText.class);
    target.editClean = Utils.findRequiredView(source, R.id.edit_clean, "field 'editClean'");
    target.pwdToggle = Utils.findRequiredViewAsType(source, R.id.edit_pwd_toggle, "field 'pwdToggle'", CheckBox.class);
    // A view that backs both a field and a click method is found once, then cast for the field and
    // reused for the listener.
    view = Utils.findRequiredView(source, R.id.text_question, "field 'textQuestion' and method 'loginQuestion'");
    target.textQuestion = Utils.castView(view, R.id.text_question, "field 'textQuestion'", TextView.class);
    viewTextQuestion = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has finished
    // with the previous one, so a quick double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginQuestion();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn1, "field 'btn' and method 'setPwd'");
    target.btn = Utils.castView(view, R.id.btn1, "field 'btn'", Button.class);
    viewBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPwd();
      }
    });
    view = Utils.findRequiredView(source, R.id.title, "field 'titleView' and method 'back'");
    target.titleView = Utils.castView(view, R.id.title, "field 'titleView'", TextView.class);
    viewTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_text, "field 'menu_text' and method 'skip'");
    // menu_text is a plain View field, so no cast is needed.
    target.menu_text = view;
    viewMenuText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skip();
      }
    });
    // The layout id has only a click method and no field, so only the listener reference is kept.
    view = Utils.findRequiredView(source, R.id.layout, "method 'hideKeyboard'");
    viewLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideKeyboard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws here rather than failing on the already-null view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text1 = null;
    target.text2 = null;
    target.editText = null;
    target.editClean = null;
    target.pwdToggle = null;
    target.textQuestion = null;
    target.btn = null;
    target.titleView = null;
    target.menu_text = null;

    // Removing the listeners drops their references to target, so the views no longer reach the
    // activity.
    viewTextQuestion.setOnClickListener(null);
    viewTextQuestion = null;
    viewBtn.setOnClickListener(null);
    viewBtn = null;
    viewTitle.setOnClickListener(null);
    viewTitle = null;
    viewMenuText.setOnClickListener(null);
    viewMenuText = null;
    viewLayout.setOnClickListener(null);
    viewLayout = null;

    // Cleared last, which marks the binding as spent.
    this.target = null;
  }
}
