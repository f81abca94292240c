/*
 * Builds a CommonDialog on the application context with its chained setters, shows it, and checks
 * the texts in its title, message and two button views, and which listener callback each tap
 * reaches.
 */
package com.calroza.booksapp.view;

import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.calroza.booksapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

    @Test
    public void showsItsTextsAndReportsEachTap() {
        // Records callbacks in call order, so the final string proves each view reaches its own
        // callback exactly once.
        final List<String> taps = new ArrayList<>();
        CommonDialog dialog = new CommonDialog(RuntimeEnvironment.getApplication())
                .setTitleText("提示").setMessageText("确定退出吗？")
                .setPositiveText("退出").setNegativeText("再想想")
                .setListener(new CommonDialog.ButtonListener() {
                    public void onPositiveClick() { taps.add("positive"); }
                    public void onNegativeClick() { taps.add("negative"); }
                    public void onMessageClick() { taps.add("message"); }
                });
        dialog.show();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("确定退出吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Button positive = dialog.findViewById(R.id.positive);
        Button negative = dialog.findViewById(R.id.negtive);
        assertEquals("退出", positive.getText().toString());
        assertEquals("再想想", negative.getText().toString());
        positive.performClick();
        negative.performClick();
        // Tapping the message text reports onMessageClick too.
        dialog.findViewById(R.id.message).performClick();
        assertEquals("[positive, negative, message]", taps.toString());
    }

    @Test
    public void spannedMessageWinsAndEmptyLabelsFallBack() {
        // Both message setters are used; the spanned one is shown, and toString drops its bold
        // span, leaving the plain characters.
        CommonDialog dialog = new CommonDialog(RuntimeEnvironment.getApplication())
                .setMessageText("plain").setSpannedMessage(Html.fromHtml("<b>协议</b>"));
        dialog.show();
        assertEquals("协议", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // With no title set the title view is hidden, and unset button labels fall back to 确定 and
        // 取消.
        assertEquals(android.view.View.GONE, dialog.findViewById(R.id.title).getVisibility());
        assertEquals("确定", ((Button) dialog.findViewById(R.id.positive)).getText().toString());
        assertEquals("取消", ((Button) dialog.findViewById(R.id.negtive)).getText().toString());
    }
}
