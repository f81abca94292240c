/*
 * Wires a Butter Knife target activity for recording and cutting audio to the views of its already
 * inflated layout. The constructor fetches each required view by id and stores it in a typed field
 * on the target. Eight clickable views get debounced listeners. Seven of those forward the tapped
 * view to `target.onClick(v)`, and the `enterCutMode` view instead calls `target.enterCutMode()`
 * with no argument. `unbind()` must run exactly once: it nulls every target field, removes those
 * listeners using the view references kept here, and releases the target.
 */
package com.jalrorix.hfx.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.commonlib.view.MarqueeTextView;
import com.jalrorix.hfx.R;
import com.jalrorix.hfx.view.NewWaveView;
import com.jalrorix.hfx.view.RecordWaveView;

public class StoryRecordActivity_ViewBinding<T extends StoryRecordActivity> implements Unbinder {
  /**
   * Held until `unbind()` sets it to null; that null is the marker for bindings already cleared.
   */
  protected T target;

  /**
   * Kept only so `unbind()` can remove each click listener. The `confirmCutBtn` and `cancelCatBtn`
   * views have no target field, so these fields are their only references.
   */
  private View viewEnterCutMode;

  private View viewConfirmCutBtn;

  private View viewCancelCatBtn;

  private View viewPlayController;

  private View viewResetImage;

  private View viewRecBtn;

  private View viewSaveImg;

  /**
   * Every lookup uses a required variant, so a layout missing any of these ids makes construction
   * throw, with the quoted description naming the field or method involved.
   */
  @UiThread
  public StoryRecordActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The field is typed as plain `View`, so no cast or type check is applied here.
    target.statusBarLayout = Utils.findRequiredView(source, R.id.status_bar_layout, "field 'statusBarLayout'");
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MarqueeTextView.class);
    target.voiceBgRecyclerView = Utils.findRequiredViewAsType(source, R.id.voiceBgRecyclerView, "field 'voiceBgRecyclerView'", RecyclerView.class);
    // The view is looked up as a plain `View` because it is both cast into `target.enterCutMode`
    // and given a listener.
    view = Utils.findRequiredView(source, R.id.enterCutMode, "field 'enterCutMode' and method 'enterCutMode'");
    target.enterCutMode = Utils.castView(view, R.id.enterCutMode, "field 'enterCutMode'", ImageView.class);
    viewEnterCutMode = view;
    // This listener ignores the clicked view and calls the no-argument `enterCutMode()`, unlike
    // every other listener in this class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enterCutMode();
      }
    });
    target.recordWaveView = Utils.findRequiredViewAsType(source, R.id.record_wave_view, "field 'recordWaveView'", RecordWaveView.class);
    target.seekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'seekbar'", SeekBar.class);
    target.volume = Utils.findRequiredViewAsType(source, R.id.volume, "field 'volume'", TextView.class);
    target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", NewWaveView.class);
    view = Utils.findRequiredView(source, R.id.playController, "field 'playController' and method 'onClick'");
    target.playController = Utils.castView(view, R.id.playController, "field 'playController'", ImageView.class);
    viewPlayController = view;
    // The debouncing listener drops taps that follow another too quickly. Because
    // `playController`, `resetImage`, `recBtn`, `saveImg`, `confirmCutBtn` and `cancelCatBtn` all
    // forward the view to one `onClick`, that method must branch on the view's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.playControllerTv = Utils.findRequiredViewAsType(source, R.id.playControllerTv, "field 'playControllerTv'", TextView.class);
    target.recordTimeTv = Utils.findRequiredViewAsType(source, R.id.recordTimeTv, "field 'recordTimeTv'", TextView.class);
    target.recImg = Utils.findRequiredViewAsType(source, R.id.recImg, "field 'recImg'", ImageView.class);
    target.recText = Utils.findRequiredViewAsType(source, R.id.recText, "field 'recText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.resetImage, "field 'resetImage' and method 'onClick'");
    target.resetImage = Utils.castView(view, R.id.resetImage, "field 'resetImage'", ImageView.class);
    viewResetImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.recBtn, "field 'recBtn' and method 'onClick'");
    target.recBtn = Utils.castView(view, R.id.recBtn, "field 'recBtn'", ImageView.class);
    viewRecBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.saveTv = Utils.findRequiredViewAsType(source, R.id.saveTv, "field 'saveTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.saveImg, "field 'saveImg' and method 'onClick'");
    target.saveImg = Utils.castView(view, R.id.saveImg, "field 'saveImg'", ImageView.class);
    viewSaveImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.menuText1 = Utils.findRequiredViewAsType(source, R.id.menu_text1, "field 'menuText1'", TextView.class);
    target.menu1 = Utils.findRequiredViewAsType(source, R.id.menu1, "field 'menu1'", FrameLayout.class);
    target.menuImg1 = Utils.findRequiredViewAsType(source, R.id.menu_img1, "field 'menuImg1'", ImageView.class);
    target.recordLayout = Utils.findRequiredViewAsType(source, R.id.recordLayout, "field 'recordLayout'", LinearLayout.class);
    target.confirmCutLayout = Utils.findRequiredViewAsType(source, R.id.confirmCutLayout, "field 'confirmCutLayout'", LinearLayout.class);
    // Bound for its click only, so the target gets no field for it and it is never cast.
    view = Utils.findRequiredView(source, R.id.confirmCutBtn, "method 'onClick'");
    viewConfirmCutBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Like `confirmCutBtn`, this view takes part only through `onClick`.
    view = Utils.findRequiredView(source, R.id.cancelCatBtn, "method 'onClick'");
    viewCancelCatBtn = view;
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
    // A repeated `unbind()` call throws here before touching any already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling these lets the target drop its references to views whose hierarchy may be discarded.
    // Any later target code that reads them must expect null.
    target.statusBarLayout = null;
    target.back = null;
    target.title = null;
    target.voiceBgRecyclerView = null;
    target.enterCutMode = null;
    target.recordWaveView = null;
    target.seekbar = null;
    target.volume = null;
    target.waveView = null;
    target.playController = null;
    target.playControllerTv = null;
    target.recordTimeTv = null;
    target.recImg = null;
    target.recText = null;
    target.resetImage = null;
    target.recBtn = null;
    target.saveTv = null;
    target.saveImg = null;
    target.menuText1 = null;
    target.menu1 = null;
    target.menuImg1 = null;
    target.recordLayout = null;
    target.confirmCutLayout = null;

    // Listeners capture the target, so they are removed from each stored view before the reference
    // is dropped. This covers all eight clickable views, including the two that have no target
    // field.
    viewEnterCutMode.setOnClickListener(null);
    viewEnterCutMode = null;
    viewPlayController.setOnClickListener(null);
    viewPlayController = null;
    viewResetImage.setOnClickListener(null);
    viewResetImage = null;
    viewRecBtn.setOnClickListener(null);
    viewRecBtn = null;
    viewSaveImg.setOnClickListener(null);
    viewSaveImg = null;
    viewConfirmCutBtn.setOnClickListener(null);
    viewConfirmCutBtn = null;
    viewCancelCatBtn.setOnClickListener(null);
    viewCancelCatBtn = null;

    // Set last, so any further `unbind()` fails at the check at the top.
    this.target = null;
  }
}
