/*
 * Marker message with no fields; no selected grade value travels with it.
 */
package com.jalrorix.commonlib.event;

/**
 * Description:选择年级成功，eventbusmsg
 */
public class SelectGradeEvent {

    public SelectGradeEvent() {
    }
}
