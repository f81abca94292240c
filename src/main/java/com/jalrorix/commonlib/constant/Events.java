/*
 * String event keys; interface fields are implicitly public static final, so these compile-time
 * constants are inlined into callers.
 */
package com.jalrorix.commonlib.constant;

public interface Events {
    String OPEN_TAPE_BOOK = "open_tape_book";
    String OPEN_CLICK_BOOK = "open_click_book";
    String TA_EVENT_NB_APP_VIEW_ENTER = "nb_app_view_enter";
    String TA_EVENT_NB_APP_VIEW_CLOSE = "nb_app_view_close";
    String TA_EVENT_NB_APP_CLICK = "nb_app_click";
    String TA_STATUS_NB_APP_EVENT = "nb_app_status";
}
