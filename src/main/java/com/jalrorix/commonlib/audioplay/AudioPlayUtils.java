package com.jalrorix.commonlib.audioplay;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * The notification of audio that plays on in the background.
 */
public class AudioPlayUtils {
    public static final int NOTIFICATION_ID = 0x61;

    public static void clearNotification(Context context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
    }
}
