/*
 * Wires the activity's annotated view fields and click handlers to views in the inflated layout,
 * and clears them again on unbind. The constructor looks up each required view by id, casts it
 * where a typed field needs it, and attaches debouncing listeners that call updateLatter,
 * updateNow and openMarket. unbind nulls the same fields and listeners and may run only once per
 * binding.
 */
package com.calroza.booksapp.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;

public class UpdateDialogActivity_ViewBinding<T extends UpdateDialogActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so that unbind can detach the listeners set here; update_btn3 has no field in the
     * activity, so openMarketView is its only reference.
     */
    private View updateLatterView;
    private View updateNowView;
    private View openMarketView;

    @UiThread
    public UpdateDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;
        target.layout = Utils.findRequiredView(source, R.id.update_layout, "field 'layout'");
        target.logView = Utils.findRequiredViewAsType(source, R.id.update_log, "field 'logView'", TextView.class);
        // One lookup serves both the btn field and its click handler, and the description string
        // names both for the error raised when the id is missing.
        View view = Utils.findRequiredView(source, R.id.update_btn, "field 'btn' and method 'updateLatter'");
        target.btn = Utils.castView(view, R.id.update_btn, "field 'btn'", TextView.class);
        updateLatterView = view;
        // DebouncingOnClickListener drops rapid repeat taps, so a double tap does not start the
        // flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateLatter();
            }
        });
        view = Utils.findRequiredView(source, R.id.update_btn2, "field 'btn2' and method 'updateNow'");
        target.btn2 = Utils.castView(view, R.id.update_btn2, "field 'btn2'", TextView.class);
        updateNowView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.updateNow();
            }
        });
        target.tips = Utils.findRequiredViewAsType(source, R.id.download_tips, "field 'tips'", TextView.class);
        target.bottonLayout = Utils.findRequiredViewAsType(source, R.id.button_layout, "field 'bottonLayout'", LinearLayout.class);
        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);

        view = Utils.findRequiredView(source, R.id.update_btn3, "method 'openMarket'");
        openMarketView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.openMarket();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is cleared at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.layout = null;
        target.logView = null;
        target.btn = null;
        target.btn2 = null;
        target.tips = null;
        target.bottonLayout = null;
        target.version = null;

        // Removing the listeners drops their references to target, so the views no longer hold the
        // activity.
        updateLatterView.setOnClickListener(null);
        updateLatterView = null;
        updateNowView.setOnClickListener(null);
        updateNowView = null;
        openMarketView.setOnClickListener(null);
        openMarketView = null;

        this.target = null;
    }
}
