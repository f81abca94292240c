package com.jalrorix.tools;

import com.jalrorix.util.Logger;

import java.util.Map;

/**
 * The app's analytics events: they are written to the log.
 */
public class ThinkingAnalyticsHelper {

    public static void trackEvent(String event, Map<String, Object> properties) {
        Logger.i("analytics", event + " " + properties);
    }

    public static void login(String userId) {
        Logger.i("analytics", "login " + userId);
    }
}
