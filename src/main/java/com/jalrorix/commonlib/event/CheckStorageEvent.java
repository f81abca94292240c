/*
 * Marker message with no fields; a receiver can tell it apart only by its class.
 */
package com.jalrorix.commonlib.event;

/**
 * 检查存储空间eventbus
 */
public class CheckStorageEvent {

    public CheckStorageEvent() {
    }
}
