package com.jalrorix.commonlib.event;

/**
 * The page with the view name destViewName loads url (or again, when url is empty).
 */
public class RefreshEvent {
    public String destViewName;
    public String url;

    public RefreshEvent(String destViewName, String url) {
        this.destViewName = destViewName;
        this.url = url;
    }
}
