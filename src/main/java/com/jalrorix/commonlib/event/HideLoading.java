package com.jalrorix.commonlib.event;

/**
 * A page asks the screens to hide their loading views.
 */
public class HideLoading {
}
