/*
 * Sets two sentence segments, each with a [] blank, and three words whose index names the blank
 * they answer, with -1 matching neither. It then fills, taps out, removes and refills words while
 * recording the listener calls and checking the text and answers.
 */
package com.calroza.booksapp.view;

import android.text.Spanned;
import android.text.style.ClickableSpan;

import com.calroza.booksapp.model.Exercise2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The sentence of a sort exercise: blanks filled in order, words taken out, right and wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class TextInputViewTest {

    private static Exercise2.SourceSegment segment(String content, int index) {
        Exercise2.SourceSegment segment = new Exercise2.SourceSegment();
        segment.content = content;
        segment.index = index;
        return segment;
    }

    @Test
    public void wordsFillTheBlanksInOrderAndTellWhetherTheyAreRight() {
        TextInputView view = new TextInputView(RuntimeEnvironment.getApplication(), null);
        // what the listener heard: "full correct" after each change, "-word" for a tapped word
        List<String> heard = new ArrayList<>();
        view.setSequences(Arrays.asList(segment("I see a []", 0), segment(" and a [].", 1)),
                Arrays.asList(segment("hat", 1), segment("fox", 0), segment("tree", -1)));
        view.setOnTextInPutListener(new TextInputView.TextInputListener() {
            @Override
            public void onTextRemoved(String content) {
                heard.add("-" + content);
            }

            @Override
            public void onInputChanged(boolean isFull, boolean correct) {
                heard.add(isFull + " " + correct);
            }
        });
        // Each [] blank shows as four underscores until filled.
        assertEquals("I see a ____ and a ____.", view.getText().toString());
        view.addText("hat");
        view.addText("fox");
        // Words go into blanks in the order they are added, not by index, so hat fills the first
        // blank and makes the answer wrong; tree finds no free blank and changes nothing.
        view.addText("tree");
        assertEquals("I see a hat and a fox.", view.getText().toString());
        assertEquals(Arrays.asList("false false", "true false"), heard);
        // a tapped word frees its blank, which the next word fills
        Spanned text = (Spanned) view.getText();
        // The first clickable span covers the first blank's word; tapping it reports the change
        // before the removed word.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
        assertEquals(Arrays.asList(null, "fox"), view.getUserAnswer());
        // Removing by name reports only the change, not a removal.
        view.removeText("fox");
        view.addText("fox");
        view.addText("hat");
        assertEquals(Arrays.asList("false false", "true false", "false false", "-hat", "false false", "false false", "true true"), heard);
        assertEquals(true, view.getUserCorrect());
        // Showing the result removes the clickable spans, so words can no longer be tapped out.
        view.showResult(true);
        assertEquals(0, ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class).length);
    }
}
