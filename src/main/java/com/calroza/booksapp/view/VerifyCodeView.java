/*
 * A numeric EditText for an SMS code: a length filter caps the input at six characters, and a text
 * watcher calls the listener whenever the text is exactly six long.
 */
package com.calroza.booksapp.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field of an SMS code: digits only, and a call when all six are in.
 */
public class VerifyCodeView extends EditText {
    private static final int LENGTH = 6;
    private InputCompleteListener callback;

    public interface InputCompleteListener {
        void onInputComplete(CharSequence input);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter drops typed or pasted characters past the sixth, so the length check below
        // can reach six but never go past it.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setLetterSpacing(0.5f);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after every edit. Changing one digit of a full code (six, then five,
                // then six again) calls the listener a second time, and with no listener set
                // nothing happens.
                if (s.length() == LENGTH && callback != null) {
                    callback.onInputComplete(s);
                }
            }
        });
    }

    public void setCallback(InputCompleteListener callback) {
        this.callback = callback;
    }
}
