package com.jalrorix.commonlib.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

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
}
