/*
 * Builds a two-button dialog with an optional title, icon and message, configured through
 * chainable setters that only store values. updateViews pushes the stored values onto the views.
 * It runs after the views are bound in onCreate and again on every show, so setters called before
 * a later show take effect then. Clicks on the two buttons and on the message are forwarded to the
 * single ButtonListener, if one is set. The dialog does not dismiss itself on any of these clicks.
 */
package com.calroza.booksapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calroza.booksapp.R;

public class CommonDialog extends Dialog {
    private Button negativeButton;
    private Button positiveButton;
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private View columnLine;

    private String titleText;
    private String messageText;
    private String positiveText;
    private String negativeText;
    private Spanned spannedMessage;
    /**
     * -1 means no icon, and updateViews hides the image view while the field holds it. No setter
     * is shown for this field or for hideButtons, so both keep these defaults.
     */
    private int iconResId = -1;
    private boolean hideButtons = false;

    /**
     * Read at click time, not captured when the click handlers are bound, so a listener set after
     * the dialog is created still receives clicks.
     */
    public ButtonListener listener;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_dialog_layout);
        // Touches outside the window do not cancel the dialog, so the user has to leave through
        // the buttons or the back key.
        setCanceledOnTouchOutside(false);
        // Order matters: updateViews dereferences the view fields, which stay null until bindViews
        // has run.
        bindViews();
        updateViews();
        bindListeners();
    }

    private void bindListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onPositiveClick();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onNegativeClick();
            }
        });
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onMessageClick();
            }
        });
    }

    private void updateViews() {
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
        // Checked after the plain message, so when both are set the spanned text is the one shown.
        if (!TextUtils.isEmpty(spannedMessage)) {
            messageView.setText(spannedMessage);
        }
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        } else {
            // A null or empty button text falls back to a fixed default label; the negative button
            // below does the same.
            positiveButton.setText("确定");
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setText("取消");
        }
        if (iconResId != -1) {
            imageView.setImageResource(iconResId);
            imageView.setVisibility(View.VISIBLE);
        } else
            imageView.setVisibility(View.GONE);
        // hideButtons hides only the negative button and the divider; the positive button stays
        // visible either way.
        if (hideButtons) {
            columnLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            columnLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // On the first call super.show creates the dialog and so runs onCreate; updateViews then
        // reapplies the current values, so changes made between shows appear.
        super.show();
        updateViews();
    }

    private void bindViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        imageView = (ImageView) findViewById(R.id.image);
        columnLine = findViewById(R.id.column_line);
    }

    public CommonDialog setListener(ButtonListener listener) {
        this.listener = listener;
        return this;
    }

    public interface ButtonListener {
        void onPositiveClick();

        void onNegativeClick();

        void onMessageClick();
    }

    public CommonDialog setMessageText(String messageText) {
        this.messageText = messageText;
        return this;
    }

    public CommonDialog setSpannedMessage(Spanned spannedMessage) {
        this.spannedMessage = spannedMessage;
        return this;
    }

    public CommonDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }
}
