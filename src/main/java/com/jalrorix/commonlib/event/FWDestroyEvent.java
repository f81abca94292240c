/*
 * Message carrying one public, mutable boolean copied from the constructor argument.
 */
package com.jalrorix.commonlib.event;

/**
 * Description:关闭悬浮窗/视频窗口
 */
public class FWDestroyEvent {
    public boolean isDestroy;

    public FWDestroyEvent(boolean flag) {
        isDestroy = flag;
    }
}
