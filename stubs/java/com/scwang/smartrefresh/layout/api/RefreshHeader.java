// Stand-in for the SmartRefreshLayout library (not served): a header shown by the refresh layout.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();
}
