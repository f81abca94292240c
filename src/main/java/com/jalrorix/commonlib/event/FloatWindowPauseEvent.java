/*
 * Message carrying one support-library Fragment reference, stored exactly as passed, null
 * included.
 */
package com.jalrorix.commonlib.event;

import android.support.v4.app.Fragment;

public class FloatWindowPauseEvent {
    public Fragment currentFragment;

    public FloatWindowPauseEvent(Fragment fragment) {
        this.currentFragment = fragment;
    }
}
