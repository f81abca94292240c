/*
 * Collects a new password after phone verification and hands it, together with the phone, captcha
 * and token received as intent extras, to the inherited loginByCaptchaAndPassword. onCreate must
 * bind the views before initViews runs. initViews reads the extras and preferences, installs the
 * text watcher and listeners, and fills the headings through the bound fields. The confirm button
 * stays disabled until the entry reaches the preferred minimum length, and the toggle switches the
 * field between hidden and visible password input.
 */
package com.calroza.booksapp.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.calroza.booksapp.R;
import com.calroza.booksapp.util.StatusBarUtil;
import com.jalrorix.tools.MobUtil;
import com.jalrorix.util.PreferenceUtil;
import com.jalrorix.util.Utils;

@Route(path = "/jalrorix/setPwd")
public class SetPwdActivity extends BaseLoginActivity {
    @BindView(R.id.text1)
    TextView text1;
    @BindView(R.id.text2)
    TextView text2;
    @BindView(R.id.edit)
    EditText editText;
    @BindView(R.id.edit_clean)
    View editClean;
    @BindView(R.id.edit_pwd_toggle)
    CheckBox pwdToggle;
    @BindView(R.id.text_question)
    TextView textQuestion;
    @BindView(R.id.btn1)
    Button btn;
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.menu_text)
    View menu_text;

    /**
     * pwdLength is the minimum entry length that enables the confirm button, and pwdMessage is the
     * optional requirement text; initViews loads both from shared preferences.
     */
    private String pwdMessage;
    private int pwdLength;
    /**
     * A pageType of 1 is passed on as true to loginByCaptchaAndPassword and picks type_modify for
     * the FAQ. A pageType of 0, which is also the default when the extra is absent, picks the
     * first-time wording in initViews.
     */
    private int pageType;
    private String token;
    private String phone;
    private String captcha;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_set_pwd);
        // Binding has to happen here, before initViews, because initViews dereferences the bound
        // fields.
        ButterKnife.bind(this);
        adjustStatusBarHeight(findViewById(R.id.status_bar));
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this, true);
        initViews();
    }

    @OnClick(R.id.title)
    void back() {
        finish();
    }

    @OnClick(R.id.menu_text)
    void skip() {
        hideKeyboard();
        // Same arguments as setPwd except the password, which is null here.
        loginByCaptchaAndPassword(phone, captcha, token, null, pageType == 1);
        MobUtil.sendMobClick(this, "login_passwordset_jump");
    }

    @OnClick(R.id.layout)
    void hideKeyboard() {
        Utils.hideKeyboard(this, editText);
    }

    @OnClick(R.id.btn1)
    void setPwd() {
        hideKeyboard();
        // The text goes through exactly as typed, with no trimming; the length rule is enforced
        // only by the button's enabled state, which the watcher sets.
        loginByCaptchaAndPassword(phone, captcha, token, editText.getText().toString(), pageType == 1);
    }

    @OnClick(R.id.text_question)
    void loginQuestion() {
        String from = pageType == 1 ? "type_modify" : "login_setpassword";
        openAccountFaq(from);
    }

    private void initViews() {
        Intent intent = getIntent();
        // Falls back to 6 when the preference is unset.
        pwdLength = PreferenceUtil.getSharePref(this, "pwd_length", 6);
        pwdMessage = PreferenceUtil.getSharePref(this, "pwd_message", "");
        pageType = intent.getIntExtra("type", 0);
        token = intent.getStringExtra("token");
        phone = intent.getStringExtra("phone");
        captcha = intent.getStringExtra("captcha");

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                editClean.setVisibility(s != null && !TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
                // Example with pwdLength 6: "abc12" keeps the button disabled and "abc123" enables
                // it. Clearing the field hides the clear icon and disables the button again.
                btn.setEnabled(!TextUtils.isEmpty(s) && s.length() >= pwdLength);
            }
        });
        editClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting null empties the field, which runs the watcher above again.
                editText.setText(null);
            }
        });
        pwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePwdVisibility();
            }
        });

        if (pageType == 0) {
            text1.setText("设置密码");
            // pwd_message defaults to empty, and in that case the fixed requirement text is shown
            // instead.
            text2.setText(TextUtils.isEmpty(pwdMessage) ? "密码要求6～20位字符" : pwdMessage);
            editText.setHint("请设置您的密码");
            textQuestion.setText("");
            menu_text.setVisibility(View.GONE);
        } else {
            text1.setText("设置新密码");
            text2.setText(TextUtils.isEmpty(pwdMessage) ? "密码要求6～20位字符" : pwdMessage);
            editText.setHint("请设置您的新密码");
            textQuestion.setText("");
            menu_text.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private void togglePwdVisibility() {
        // The toggle's selected flag, not its checked state, records whether the password is
        // currently shown.
        if (pwdToggle.isSelected()) {
            pwdToggle.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setSelection(editText.length());
        } else {
            // Changing the input type can move the cursor, so both branches put it back at the end
            // of the text.
            pwdToggle.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            editText.setSelection(editText.length());
        }
    }

}
