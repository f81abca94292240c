/*
 * Finds the seek bar and image view of a CoverActivity within the given root view and stores them
 * in the activity's fields. unbind nulls them again, and a second unbind throws because target is
 * already null.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class CoverActivity_ViewBinding<T extends CoverActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CoverActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.chooserbar = Utils.findRequiredViewAsType(source, R.id.chooserbar, "field 'chooserbar'", SeekBar.class);
    target.corverImg = Utils.findRequiredViewAsType(source, R.id.corverImg, "field 'corverImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.chooserbar = null;
    target.corverImg = null;

    // Cleared last, so the null check above catches a repeated unbind.
    this.target = null;
  }
}
