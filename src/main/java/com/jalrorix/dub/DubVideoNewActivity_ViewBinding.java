/*
 * Fills DubVideoNewActivity's view fields from the layout by id and clears them in unbind, which
 * throws if called twice. It matches the older screen's binding except for step_layout.
 */
package com.jalrorix.dub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class DubVideoNewActivity_ViewBinding<T extends DubVideoNewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DubVideoNewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    target.cardRecyclerView = Utils.findRequiredViewAsType(source, R.id.cardRecyclerView, "field 'cardRecyclerView'", RecyclerView.class);
    target.videoProgress = Utils.findRequiredViewAsType(source, R.id.videoProgress, "field 'videoProgress'", ProgressBar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
    // step_layout is found with findRequiredView, which checks only that the id exists and
    // performs no type check, so the field takes any View.
    target.step_layout = Utils.findRequiredView(source, R.id.step_layout, "field 'step_layout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playpause = null;
    target.cardRecyclerView = null;
    target.videoProgress = null;
    target.back = null;
    target.videoLayout = null;
    target.step_layout = null;

    this.target = null;
  }
}
