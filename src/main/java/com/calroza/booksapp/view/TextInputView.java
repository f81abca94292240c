package com.calroza.booksapp.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calroza.booksapp.model.Exercise2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sentence with blanks ("[]" in its source segments) that the user fills with words: an added
 * word goes into the first empty blank, a tap on a filled word takes it out again. The sort's
 * words (destination segments) say by their index which blank each belongs in.
 */
public class TextInputView extends TextView {
    private static final String BLANK = "[]";
    private List<Exercise2.SourceSegment> source = new ArrayList<>();
    private List<Exercise2.SourceSegment> destination = new ArrayList<>();
    // the word in each blank, null while empty
    private String[] inputs = new String[0];
    private boolean showResult;
    private TextInputListener listener;

    public interface TextInputListener {
        void onTextRemoved(String content);

        void onInputChanged(boolean isFull, boolean correct);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSequences(List<Exercise2.SourceSegment> source, List<Exercise2.SourceSegment> destination) {
        this.source = source;
        this.destination = destination;
        int blanks = 0;
        for (Exercise2.SourceSegment segment : source) {
            for (int i = segment.content.indexOf(BLANK); i >= 0; i = segment.content.indexOf(BLANK, i + 1)) {
                blanks++;
            }
        }
        inputs = new String[blanks];
        update();
    }

    public void setOnTextInPutListener(TextInputListener listener) {
        this.listener = listener;
    }

    /** Puts the word into the first empty blank; with every blank filled it is not taken. */
    public void addText(String text) {
        for (int i = 0; i < inputs.length; i++) {
            if (inputs[i] == null) {
                inputs[i] = text;
                changed();
                return;
            }
        }
    }

    /** Empties the first blank that holds the word. */
    public void removeText(String text) {
        for (int i = 0; i < inputs.length; i++) {
            if (TextUtils.equals(inputs[i], text)) {
                inputs[i] = null;
                changed();
                return;
            }
        }
    }

    /** Colours each filled word right (green) or wrong (red); filled words are no longer taken out. */
    public void showResult(boolean show) {
        showResult = show;
        update();
    }

    /** The words in the blanks in order, null for an empty one. */
    public List<String> getUserAnswer() {
        return new ArrayList<>(Arrays.asList(inputs));
    }

    /** Every blank holds the word whose index is that blank. */
    public boolean getUserCorrect() {
        for (int i = 0; i < inputs.length; i++) {
            if (!isRight(i)) {
                return false;
            }
        }
        return true;
    }

    private boolean isRight(int blank) {
        for (Exercise2.SourceSegment segment : destination) {
            if (segment.index == blank && TextUtils.equals(segment.content, inputs[blank])) {
                return true;
            }
        }
        return false;
    }

    private void changed() {
        update();
        if (listener != null) {
            listener.onInputChanged(!Arrays.asList(inputs).contains(null), getUserCorrect());
        }
    }

    private void update() {
        SpannableStringBuilder text = new SpannableStringBuilder();
        int blank = 0;
        for (Exercise2.SourceSegment segment : source) {
            String[] pieces = segment.content.split("\\[\\]", -1);
            for (int i = 0; i < pieces.length; i++) {
                text.append(pieces[i]);
                if (i < pieces.length - 1) {
                    appendBlank(text, blank++);
                }
            }
        }
        setText(text);
    }

    private void appendBlank(SpannableStringBuilder text, final int blank) {
        final String word = inputs[blank];
        if (word == null) {
            text.append("____");
            return;
        }
        int start = text.length();
        text.append(word);
        if (showResult) {
            text.setSpan(new ForegroundColorSpan(isRight(blank) ? Color.parseColor("#4CAF50") : Color.parseColor("#F44336")),
                    start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return;
        }
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                inputs[blank] = null;
                changed();
                if (listener != null) {
                    listener.onTextRemoved(word);
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint paint) {
                super.updateDrawState(paint);
                paint.setColor(Color.parseColor("#FF00B9FF"));
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
