package com.calroza.booksapp.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.valletix.jalrorix.ACTION_SHOW_UPDATE, sent by the settings' update check and by the
 * reminder alarm of "稍后提示", and opens the update dialog.
 */
public class ShowUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent dialog = new Intent(context, UpdateDialogActivity.class);
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dialog);
    }
}
