/*
 * Binds the save-video screen's views into fields of the target activity and wires three buttons
 * to its onClick, then undoes all of it in unbind. The constructor finds each view by id in source
 * with Utils.findRequiredViewAsType, which throws if the id is absent or the view has another
 * type, so the layout must hold every id used here. The three button views are kept in fields only
 * so unbind can detach their listeners. unbind works once: it sets target to null, and a second
 * call throws.
 */
package com.jalrorix.dub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class DubSaveVideoNewActivity_ViewBinding<T extends DubSaveVideoNewActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can clear this button's listener; saveBtnView and submitBtnView serve the
   * same purpose.
   */
  private View backBtnView;

  private View saveBtnView;

  private View submitBtnView;

  @UiThread
  public DubSaveVideoNewActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // A reused slot for each button lookup; its value is copied into the matching field before the
    // next lookup overwrites it.
    View view;
    target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView.class);
    target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field 'videoTitle'", TextView.class);
    target.scoreImg = Utils.findRequiredViewAsType(source, R.id.score_img, "field 'scoreImg'", ImageView.class);
    target.scoreText = Utils.findRequiredViewAsType(source, R.id.score_text, "field 'scoreText'", TextView.class);
    target.fluencyPro = Utils.findRequiredViewAsType(source, R.id.progress1, "field 'fluencyPro'", ProgressBar.class);
    target.pronPro = Utils.findRequiredViewAsType(source, R.id.progress2, "field 'pronPro'", ProgressBar.class);
    target.integrityPro = Utils.findRequiredViewAsType(source, R.id.progress3, "field 'integrityPro'", ProgressBar.class);
    target.fluencyScore = Utils.findRequiredViewAsType(source, R.id.fluency_score, "field 'fluencyScore'", TextView.class);
    target.pronScore = Utils.findRequiredViewAsType(source, R.id.pron_score, "field 'pronScore'", TextView.class);
    target.integrityScore = Utils.findRequiredViewAsType(source, R.id.integrity_score, "field 'integrityScore'", TextView.class);
    target.buttonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'buttonLayout'", LinearLayout.class);
    target.scoreLayout = Utils.findRequiredViewAsType(source, R.id.scoreLayout, "field 'scoreLayout'", LinearLayout.class);
    // All three buttons call the same target.onClick, so that method must tell them apart by the
    // clicked view's id. Butter Knife's DebouncingOnClickListener ignores repeat clicks that
    // arrive in quick succession.
    view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.saveBtn, "method 'onClick'");
    saveBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.submitBtn, "method 'onClick'");
    submitBtnView = view;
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
    // A null target means unbind already ran, so a second call fails here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.videoLayout = null;
    target.scrollView = null;
    target.introEt = null;
    target.videoTitle = null;
    target.scoreImg = null;
    target.scoreText = null;
    target.fluencyPro = null;
    target.pronPro = null;
    target.integrityPro = null;
    target.fluencyScore = null;
    target.pronScore = null;
    target.integrityScore = null;
    target.buttonLayout = null;
    target.scoreLayout = null;

    // Each listener captures target, so it is removed before the view reference is dropped and the
    // button no longer keeps the activity reachable.
    backBtnView.setOnClickListener(null);
    backBtnView = null;
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;

    // Nulling target last marks the binding as cleared for the check above.
    this.target = null;
  }
}
