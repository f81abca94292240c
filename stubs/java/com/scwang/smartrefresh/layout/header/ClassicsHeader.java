// Stand-in for the SmartRefreshLayout library (not served): the classic header, a row of arrow, progress and title.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

/**
 * Unlike the library's classic header, the arrow and progress images here get no drawables, the
 * title gets no text, and none of them change during a pull.
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    // Fixed child ids: callers look the children up by them.
    private static final int ID_TEXT_TITLE = 1;
    private static final int ID_IMAGE_ARROW = 2;
    private static final int ID_IMAGE_PROGRESS = 3;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);

        ImageView arrow = new ImageView(context);
        arrow.setId(ID_IMAGE_ARROW);
        addView(arrow, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageView progress = new ImageView(context);
        progress.setId(ID_IMAGE_PROGRESS);
        addView(progress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(context);
        title.setId(ID_TEXT_TITLE);
        addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View getView() {
        return this;
    }
}
