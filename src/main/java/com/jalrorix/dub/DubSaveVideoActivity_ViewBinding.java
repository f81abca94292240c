/*
 * Connects a DubSaveVideoActivity to its layout. The constructor stores three views found by id
 * into the target's fields and routes clicks on the back, save and submit buttons to
 * target.onClick. unbind undoes this, and a second call throws because target is already null.
 */
package com.jalrorix.dub;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrorix.hfx.R;

public class DubSaveVideoActivity_ViewBinding<T extends DubSaveVideoActivity>
        implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind; null marks the bindings as released.
     */
    protected T target;
    /**
     * Kept so unbind can remove the back button's listener; the save and submit fields serve the
     * same purpose.
     */
    private View backBtnView;
    private View saveBtnView;
    private View submitBtnView;

    @UiThread
    public DubSaveVideoActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.videoLayout = Utils.findRequiredViewAsType(source, R.id.video_layout, "field 'videoLayout'", FrameLayout.class);
        target.introEt = Utils.findRequiredViewAsType(source, R.id.introEt, "field 'introEt'", EditText.class);
        target.videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field 'videoTitle'", TextView.class);
        View view;
        // The description string names what needs the view and appears in the error raised when
        // the id is missing from source.
        view = Utils.findRequiredView(source, R.id.back_btn, "method 'onClick'");
        backBtnView = view;
        // The debouncing listener ignores clicks that arrive right after one it has passed on, so
        // a quick double tap reaches target.onClick once.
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
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.videoLayout = null;
        target.introEt = null;
        target.videoTitle = null;

        backBtnView.setOnClickListener(null);
        backBtnView = null;
        saveBtnView.setOnClickListener(null);
        saveBtnView = null;
        submitBtnView.setOnClickListener(null);
        submitBtnView = null;

        // Cleared last, so a repeated unbind reaches the exception above.
        this.target = null;
    }
}
