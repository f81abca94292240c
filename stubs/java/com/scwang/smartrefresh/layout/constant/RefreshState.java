// Stand-in for the SmartRefreshLayout library (not served): the states reported to OnMultiPurposeListener.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    RefreshReleased,
    Refreshing,
    RefreshFinish
}
