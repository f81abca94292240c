/*
 * Empty marker message; it has no fields, so posting it conveys only its type.
 */
package com.jalrorix.commonlib.event;

public class PSchoolFirstVisibleEvent {

    public PSchoolFirstVisibleEvent() {
    }
}
