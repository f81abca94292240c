package com.jalrorix.util;

import android.content.Context;

/**
 * Static helpers shared by the app's screens.
 */
public class Utils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
