/*
 * Butter Knife binding for CodeLoginActivity. The constructor looks up each required view in
 * source, stores it in the activity's fields and attaches debounced click handlers that call
 * sendVerifyCode, protocol and hideKeyboard. The clickable views are also kept here so unbind can
 * detach their listeners and clear the activity's fields. unbind can run only once per binding.
 */
package com.calroza.booksapp.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;
import com.calroza.booksapp.view.VerifyCodeView;

public class CodeLoginActivity_ViewBinding<T extends CodeLoginActivity> implements Unbinder {
  protected T target;

  private View sendButtonView;

  private View profileView;

  private View layoutView;

  @UiThread
  public CodeLoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing and puts this description in the message;
    // btn1 is both a field and a click target, so the same view is cast, stored and kept.
    view = Utils.findRequiredView(source, R.id.btn1, "field 'button1' and method 'sendVerifyCode'");
    target.button1 = Utils.castView(view, R.id.btn1, "field 'button1'", TextView.class);
    sendButtonView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a double tap
    // does not call sendVerifyCode twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendVerifyCode();
      }
    });
    target.tipText = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tipText'", TextView.class);
    target.verifyCodeView = Utils.findRequiredViewAsType(source, R.id.verify_code, "field 'verifyCodeView'", VerifyCodeView.class);
    view = Utils.findRequiredView(source, R.id.tv_profile, "field 'tv_profile' and method 'protocol'");
    target.tv_profile = Utils.castView(view, R.id.tv_profile, "field 'tv_profile'", TextView.class);
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.protocol();
      }
    });
    // The root layout is only a click target, so no activity field is assigned.
    view = Utils.findRequiredView(source, R.id.layout, "method 'hideKeyboard'");
    layoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.hideKeyboard();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one clears target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.button1 = null;
    target.tipText = null;
    target.verifyCodeView = null;
    target.tv_profile = null;

    // Removing the listeners stops these views from holding handlers that reference the activity.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    layoutView.setOnClickListener(null);
    layoutView = null;

    this.target = null;
  }
}
