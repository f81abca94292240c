package com.jalrorix.commonlib.event;

/**
 * Closes the tabbed web screen that holds a page with this view name.
 */
public class CloseViewTabsEvent {
    public String viewName;

    public CloseViewTabsEvent(String viewName) {
        this.viewName = viewName;
    }
}
