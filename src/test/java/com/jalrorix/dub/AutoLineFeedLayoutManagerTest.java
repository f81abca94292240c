/*
 * Checks where AutoLineFeedLayoutManager puts items by laying out a four-item RecyclerView at an
 * exact size and reading each child's left,top. Each view's tag holds its adapter position, so
 * results are keyed by position rather than by child index.
 */
package com.jalrorix.dub;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AutoLineFeedLayoutManagerTest {

    /**
     * Lays out four 90x40 items (the second secondHeight high) in a list 300 wide; each item takes
     * 3dp (3px at mdpi) on each side.
     */
    private String layout(boolean centerLines, int secondHeight) {
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new AutoLineFeedLayoutManager(list.getContext(), centerLines));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(90, 40));
                return new RecyclerView.ViewHolder(view) { };
            }
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                holder.itemView.setTag(position);
                // Only position 1 gets the variable height, so the tallest item of the first row
                // depends on secondHeight.
                holder.itemView.getLayoutParams().height = position == 1 ? secondHeight : 40;
            }
            public int getItemCount() { return 4; }
        });
        // Exact measure specs of 300x400 make the available width fixed, so the expected
        // coordinates are deterministic.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        String[] places = new String[4];
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            // The tag maps the child back to its adapter slot, which fills the result string in
            // adapter order.
            places[(Integer) child.getTag()] = child.getLeft() + "," + child.getTop();
        }
        return String.join(" ", places);
    }

    @Test
    public void wrapsItemsIntoRowsFromTheLeftOrCentred() {
        // Left-aligned: items start 96 apart, three fit in a row (3 × 96 = 288 ≤ 300), and the
        // fourth wraps to x 0, y 43.
        assertEquals("0,0 96,0 192,0 0,43", layout(false, 40));
        // Centred: a full row leaves 300 − 288 = 12, so it starts at 6; the lone fourth item
        // starts at (300 − 96) / 2 = 102.
        assertEquals("6,0 102,0 198,0 102,43", layout(true, 40));
        // a row starts below the tallest item of the row above
        assertEquals("6,0 102,0 198,0 102,63", layout(true, 60));
    }
}
