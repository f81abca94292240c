package com.jalrorix.commonlib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalrorix.commonlib.model.MemberAlertDialogData;
import com.jalrorix.commonlib.view.CustomWebView;

/**
 * The app's ready-made dialogs.
 */
public class DialogUtil {

    /**
     * A question with a positive and a negative button; a tap closes it, then runs that button's
     * listener when one is given.
     */
    public static void showButtonDialog(Activity activity, String title, String message, String positiveText,
                                        View.OnClickListener positive, String negativeText, View.OnClickListener negative,
                                        DialogInterface.OnDismissListener onDismiss) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setOnDismissListener(onDismiss)
                .create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (d, which) -> {
            if (positive != null) {
                positive.onClick(dialog.getButton(which));
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (d, which) -> {
            if (negative != null) {
                negative.onClick(dialog.getButton(which));
            }
        });
        dialog.show();
    }

    /** What a dialog's button does. */
    public static class Action {
        public View.OnClickListener listener;
    }

    /**
     * A page's member dialog: its title and text, and one button (its text, or "开通会员") that
     * closes it and runs the action.
     */
    public static void showMemberDialog(Activity activity, MemberAlertDialogData data, final Action action) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(data.title).setMessage(data.content).create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, TextUtils.isEmpty(data.btn_text) ? "开通会员" : data.btn_text, (d, which) -> {
            if (action.listener != null) {
                action.listener.onClick(dialog.getButton(which));
            }
        });
        dialog.show();
    }

    /** A web page in a dialog; a tap outside closes it. */
    public static void showWebViewDialog(Activity activity, String url) {
        CustomWebView webView = new CustomWebView(activity);
        webView.loadUrl(url);
        int height = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        AlertDialog dialog = new AlertDialog.Builder(activity).setView(webView).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
    }
}
