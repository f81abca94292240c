/*
 * Fills five view fields of DubVideoActivity from the layout by id and clears them again in
 * unbind. Each lookup throws if the id is absent or the view has another type. unbind sets target
 * to null at the end, so a second call throws instead of clearing twice.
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

public class DubVideoActivity_ViewBinding<T extends DubVideoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DubVideoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.playpause = Utils.findRequiredViewAsType(source, R.id.playpause, "field 'playpause'", ImageView.class);
    target.cardRecyclerView = Utils.findRequiredViewAsType(source, R.id.cardRecyclerView, "field 'cardRecyclerView'", RecyclerView.class);
    target.videoProgress = Utils.findRequiredViewAsType(source, R.id.videoProgress, "field 'videoProgress'", ProgressBar.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.playpause = null;
    target.cardRecyclerView = null;
    target.videoProgress = null;
    target.back = null;
    target.videoLayout = null;

    this.target = null;
  }
}
