/*
 * Hands any event object to EventBus's default bus for its subscribers.
 */
package com.jalrorix.tools;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the app's events.
 */
public class EventUtil {

    public static void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }
}
