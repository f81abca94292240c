/*
 * Base activity for the app's screens. onCreate registers the activity with the default EventBus
 * and plays the slide-in transition. onDestroy unregisters it and dismisses both progress dialogs,
 * and finish plays the slide-out transition. slides() checks the NoSlideAnim mark at runtime. The
 * dialog helpers turn View.OnClickListener callbacks into AlertDialog buttons through clicks().
 * The indeterminate progress dialog is created once and reused, while the determinate one is built
 * anew for each showDeterminateProgress.
 */
package com.jalrorix.commonlib.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalrorix.commonlib.annotation.NoSlideAnim;
import com.jalrorix.commonlib.event.ExitEvent;
import com.jalrorix.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The base of every screen: it registers the screen's EventBus subscribers, slides screens in and
 * out (unless marked @NoSlideAnim), closes on ExitEvent, and shows toasts, dialogs and progress.
 */
public abstract class AbsFoundationActivity extends AppCompatActivity {
    /**
     * Created lazily by showProgress and then reused; each call replaces its message.
     */
    private LoadingDialog progressDialog;
    /**
     * Built anew by each showDeterminateProgress and set to null by hideDeterminateProgress.
     */
    private ProgressDialog determinateProgress;

    /** The progress dialog that showProgress shows; visible while it shows. */
    public static class LoadingDialog extends ProgressDialog {
        LoadingDialog(AbsFoundationActivity activity) {
            super(activity);
        }

        public boolean isVisible() {
            return isShowing();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (slides()) {
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
        // EventBus rejects classes without @Subscribe methods; the inherited onExitEvent gives
        // every subclass one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters first so no event reaches a destroyed screen. Open dialogs are dismissed
        // before the window goes away.
        EventBus.getDefault().unregister(this);
        hideProgress();
        hideDeterminateProgress();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The transition has to be set right after finish to take effect.
        if (slides()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }

    private boolean slides() {
        // Checks only the concrete class. NoSlideAnim is not @Inherited, so subclasses of a marked
        // screen still slide.
        return !getClass().isAnnotationPresent(NoSlideAnim.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitEvent(ExitEvent event) {
        finish();
    }

    public void toast(String message) {
        Utils.toast(this, message);
    }

    public void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
            // Not cancelable, so only hideProgress closes it.
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(message);
        // When the screen is finishing the dialog is not shown, but its message is still updated.
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A dialog whose buttons read left to right; each tap closes it, then runs its listener when one is given.
     */
    public void showDialog(String title, String message, String button1, View.OnClickListener listener1,
                           String button2, View.OnClickListener listener2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false);
        // button1 becomes the negative button and button2 the positive one. A null listener still
        // closes the dialog.
        builder.setNegativeButton(button1, clicks(listener1));
        builder.setPositiveButton(button2, clicks(listener2));
        builder.show();
    }

    public void showDialog(String title, String message, String button1, View.OnClickListener listener1,
                           String button2, View.OnClickListener listener2, String button3, View.OnClickListener listener3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false);
        builder.setNeutralButton(button1, clicks(listener1));
        builder.setNegativeButton(button2, clicks(listener2));
        builder.setPositiveButton(button3, clicks(listener3));
        builder.show();
    }

    private static DialogInterface.OnClickListener clicks(final View.OnClickListener listener) {
        return (dialog, which) -> {
            if (listener != null) {
                // Passes the tapped Button as the View. The cast holds because every dialog here
                // comes from the support AlertDialog.Builder.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }

    public void showDeterminateProgress(String title, String message, String cancelText, View.OnClickListener onCancel) {
        // Dismisses any earlier dialog first, so only one determinate dialog exists at a time.
        hideDeterminateProgress();
        determinateProgress = new ProgressDialog(this);
        determinateProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        determinateProgress.setTitle(title);
        determinateProgress.setMessage(message);
        // The scale is 0 to 100, so updateDeterminateProgress takes a percent.
        determinateProgress.setMax(100);
        determinateProgress.setCancelable(false);
        determinateProgress.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (dialog, which) -> {
            if (onCancel != null) {
                // The Button is looked up through the field that holds the current dialog at the
                // time of the tap.
                onCancel.onClick(determinateProgress.getButton(which));
            }
        });
        determinateProgress.show();
    }

    public void updateDeterminateProgress(String message, int percent) {
        // Does nothing once the dialog is hidden or before one is shown.
        if (determinateProgress != null) {
            determinateProgress.setMessage(message);
            determinateProgress.setProgress(percent);
        }
    }

    public void hideDeterminateProgress() {
        if (determinateProgress != null && determinateProgress.isShowing()) {
            determinateProgress.dismiss();
        }
        // Cleared even when the dialog was not showing, so later updates are ignored.
        determinateProgress = null;
    }

    public void showDialog(String title, String message, String button, View.OnClickListener listener) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton(button, clicks(listener)).show();
    }

    /** An error message; closing it closes the screen too when finishAfter is set. */
    public void showErrorDialog(String message, boolean finishAfter) {
        // With finishAfter false the listener is null, so the button only closes the dialog.
        showDialog("提示", message, "确定", finishAfter ? v -> finish() : null);
    }

    /** Dark status bar icons (for a light bar) or light ones. */
    public void setDarkStatusIcon(boolean dark) {
        View decor = getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Sets or clears just the light-status-bar bit and keeps the others. For example, flags
        // 0x400 with dark become 0x2400.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public LoadingDialog getLoadingDialog() {
        // Null until showProgress is first called.
        return progressDialog;
    }
}
