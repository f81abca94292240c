/*
 * Lays out six 50 px items in a 3-column GridLayoutManager inside a 300x600 RecyclerView with
 * GridSpacingItemDecoration(3 columns, 30 px, edge flag). It then asks the decoration for each
 * child's offsets and joins them as left/top/right/bottom.
 */
package com.calroza.booksapp.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GridSpacingItemDecorationTest {

    private String offsets(boolean includeEdge) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new GridLayoutManager(list.getContext(), 3));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(view) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }
            public int getItemCount() { return 6; }
        });
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(3, 30, includeEdge);
        list.addItemDecoration(decoration);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        StringBuilder out = new StringBuilder();
        Rect rect = new Rect();
        for (int i = 0; i < list.getChildCount(); i++) {
            decoration.getItemOffsets(rect, list.getChildAt(i), list, new RecyclerView.State());
            out.append(rect.left).append('/').append(rect.top).append('/').append(rect.right).append('/').append(rect.bottom).append(' ');
            // Clears the rect so values from one child cannot carry into the next.
            rect.setEmpty();
        }
        return out.toString().trim();
    }

    @Test
    public void spacesColumnsWithAndWithoutEdges() {
        // With edges each cell's horizontal offsets add to 40 (30+10, 20+20, 10+30), so the outer
        // sides get the full 30; the first row gets 30 on top, and every row gets 30 below.
        assertEquals("30/30/10/30 20/30/20/30 10/30/30/30 30/0/10/30 20/0/20/30 10/0/30/30", offsets(true));
        // Without edges the sum is 20 per cell (0+20, 10+10, 20+0), the outer sides get 0, and
        // only rows after the first get 30 on top.
        assertEquals("0/0/20/0 10/0/10/0 20/0/0/0 0/30/20/0 10/30/10/0 20/30/0/0", offsets(false));
    }
}
