package com.jalrorix.commonlib.event;

/**
 * A message for the open web pages: json is what they receive, name says what happened.
 */
public class MessageEvent {
    public String viewName;
    public String json;
    public String name;

    public MessageEvent(String viewName, String json, String name) {
        this.viewName = viewName;
        this.json = json;
        this.name = name;
    }
}
