/*
 * Wires a ShareDialogActivity's views and its cancel click handler from a given root view, and
 * later clears them again. The constructor looks up the blur image, preview image and grid as
 * required views of checked types. It takes the content view by a plain lookup and attaches a
 * debounced listener to the layout view that calls cancel(). unbind() may be called only once
 * after construction; it nulls every bound field and detaches the listener.
 */
package com.calroza.booksapp.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calroza.booksapp.R;

public class ShareDialogActivity_ViewBinding<T extends ShareDialogActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind() can remove the click listener set on it.
     */
    private View cancelView;

    @UiThread
    public ShareDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.blurImg = Utils.findRequiredViewAsType(source, R.id.blurImg, "field 'blurImg'", ImageView.class);
        target.previewImg = Utils.findRequiredViewAsType(source, R.id.previewImg, "field 'previewImg'", ImageView.class);
        target.gridView = Utils.findRequiredViewAsType(source, R.id.grid, "field 'gridView'", GridView.class);
        // Unlike the fields above, a missing content view is not an error; the field is simply
        // left null.
        target.contentView = source.findViewById(R.id.content);

        cancelView = Utils.findRequiredView(source, R.id.layout, "method 'cancel'");
        cancelView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call nulls target at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.blurImg = null;
        target.previewImg = null;
        target.gridView = null;
        target.contentView = null;

        cancelView.setOnClickListener(null);
        cancelView = null;

        this.target = null;
    }
}
