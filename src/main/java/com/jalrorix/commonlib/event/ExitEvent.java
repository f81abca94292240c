package com.jalrorix.commonlib.event;

/**
 * Closes every open screen, so the app quits.
 */
public class ExitEvent {
}
