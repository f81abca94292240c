package com.jalrorix.commonlib.event;

/**
 * Closes the web screen whose page has this view name.
 */
public class CloseViewEvent {
    public String viewName;

    public CloseViewEvent(String viewName) {
        this.viewName = viewName;
    }
}
