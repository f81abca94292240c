package com.jalrorix.util;

import android.util.Patterns;

/**
 * Checks the form of texts.
 */
public class FormatVerify {

    /** Whether the text is a web address (http or https). */
    public static boolean checkUrl(String text) {
        return text != null && text.matches("(?i)https?://.+") && Patterns.WEB_URL.matcher(text).matches();
    }
}
