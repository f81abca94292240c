/*
 * Checks that ids from three R classes (com.jalrorix.baseutil.R, com.valletix.jalrorix.aiengine.R
 * and galribex.R) resolve to the same resources of the app's package com.calroza.booksapp. It then
 * loads a few of those resources to show they have usable content.
 */
package com.calroza.booksapp;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HandWrittenRTest {

    @Test
    public void handWrittenIdsNameTheAppsResources() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row holds one resource as seen through the three R classes, and row i pairs with
        // names[i], so both arrays must keep the same order and length.
        int[][] ids = {
                {com.jalrorix.baseutil.R.xml.file_paths, com.valletix.jalrorix.aiengine.R.xml.file_paths, galribex.R.xml.file_paths},
                {com.jalrorix.baseutil.R.string.notification_number, com.valletix.jalrorix.aiengine.R.string.notification_number, galribex.R.string.notification_number},
                {com.jalrorix.baseutil.R.string.number_format, com.valletix.jalrorix.aiengine.R.string.number_format, galribex.R.string.number_format},
                {com.jalrorix.baseutil.R.id.ntoast_layout_id, com.valletix.jalrorix.aiengine.R.id.ntoast_layout_id, galribex.R.id.ntoast_layout_id},
                {com.jalrorix.baseutil.R.id.ntoast_layout_id2, com.valletix.jalrorix.aiengine.R.id.ntoast_layout_id2, galribex.R.id.ntoast_layout_id2},
                {com.jalrorix.baseutil.R.drawable.toast_bg, com.valletix.jalrorix.aiengine.R.drawable.toast_bg, galribex.R.drawable.toast_bg},
                {com.jalrorix.baseutil.R.drawable.toast_bg2, com.valletix.jalrorix.aiengine.R.drawable.toast_bg2, galribex.R.drawable.toast_bg2},
                {com.jalrorix.baseutil.R.drawable.toast_icon, com.valletix.jalrorix.aiengine.R.drawable.toast_icon, galribex.R.drawable.toast_icon},
                {com.jalrorix.baseutil.R.dimen.toast_size, com.valletix.jalrorix.aiengine.R.dimen.toast_size, galribex.R.dimen.toast_size},
                {com.jalrorix.baseutil.R.color.theme_color, com.valletix.jalrorix.aiengine.R.color.theme_color, galribex.R.color.theme_color},
        };
        String[] names = {"xml/file_paths", "string/notification_number", "string/number_format", "id/ntoast_layout_id",
                "id/ntoast_layout_id2", "drawable/toast_bg", "drawable/toast_bg2", "drawable/toast_icon", "dimen/toast_size",
                "color/theme_color"};
        for (int i = 0; i < ids.length; i++) {
            for (int id : ids[i]) {
                // For example, each of row 0's three ids must come back as
                // com.calroza.booksapp:xml/file_paths, and an id absent from the table makes
                // getResourceName throw.
                assertEquals("com.calroza.booksapp:" + names[i], res.getResourceName(id));
            }
        }
        // The color must resolve to this exact value, not merely exist.
        assertEquals(0xFF00B9FF, res.getColor(galribex.R.color.theme_color, null));
        // The result is dropped; loading the drawable without throwing is the check.
        res.getDrawable(galribex.R.drawable.toast_icon, null);
        // The parser is opened only to prove the XML loads, then closed.
        res.getXml(galribex.R.xml.file_paths).close();
    }
}
