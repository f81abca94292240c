/*
 * Marker message with no fields or logic; only its type carries meaning.
 */
package com.jalrorix.commonlib.event;

/**
 * Description:某些情况下，选择年级弹框不可取消
 * 在此情况下如果收到登录变化的eventbus msg需要解除不可取消限制
 */
public class GradeDialogDissmissEvent {

    public GradeDialogDissmissEvent() {
    }
}
