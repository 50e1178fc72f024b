/*
 * Collects a first and last name during startup, fills them in from the stored nickname, and sends
 * them to the server. There are three ways to submit: the soft keyboard's Done action on the
 * last-name field, the hardware Enter key on the same field, and the done button. All three call
 * textEntered, which trims and validates both names before calling updateNickname. The request is
 * asynchronous. On success the activity switches to the home screen. On failure it shows a network
 * error and enables the views again.
 */
package com.lorlavel.textplus.view.startup;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.data.Validator;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.ActivityHelper;

public class NicknameActivity extends BaseTextPlusActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.init_nickname);

        final EditText firstNameView = (EditText) findViewById(R.id.nickname_first);
        // Caps typed or pasted input at 20 characters, and the last-name field below gets the same
        // cap.
        firstNameView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        final EditText lastNameView = (EditText) findViewById(R.id.nickname_last);
        lastNameView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // The soft keyboard's Done action on the last-name field submits both names. Returning
        // true marks the action as consumed, and any other action returns false so default
        // handling still applies.
        lastNameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    textEntered(firstNameView.getText(), lastNameView.getText());
                    handled = true;
                }
                return handled;
            }
        });
        // Handles the hardware Enter key. Only ACTION_DOWN submits, so one physical press, which
        // sends a down and an up event, calls textEntered once.
        lastNameView.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    textEntered(firstNameView.getText(), lastNameView.getText());
                    handled = true;
                }
                return handled;
            }
        });

        String nick = app.getUserPrefs().getNickname();
        if (nick != null) {
            nick = nick.trim();
            // The nickname is split at its first and last space. For "Ann Marie Lee" the first
            // field gets "Ann", the last field gets "Lee", and "Marie" is not used. A nickname
            // with no space leaves both fields unchanged, since both indexes are then -1.
            int firstSpace = nick.indexOf(' ');
            int lastSpace = nick.lastIndexOf(' ');
            if (firstSpace != -1 && lastSpace != -1) {
                // Clearing first makes the prefill replace any existing text in the fields rather
                // than add to it.
                firstNameView.getText().clear();
                lastNameView.getText().clear();
                firstNameView.getText().append(nick.substring(0, firstSpace));
                lastNameView.getText().append(nick.substring(lastSpace + 1));
            }
        }

        Button doneButton = (Button) findViewById(R.id.edit_text_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textEntered(firstNameView.getText(), lastNameView.getText());
            }
        });
    }

    /**
     * The order of the checks decides which alert appears. An empty trimmed first name is reported
     * before an empty last name, and only then is the space-joined name checked by
     * Validator.validNickname. Nothing happens while the done button is disabled.
     */
    private void textEntered(CharSequence fn, CharSequence ln) {
        final String firstName = fn.toString().trim();
        final String lastName = ln.toString().trim();
        final View doneButton = findViewById(R.id.edit_text_done);
        View viewThatNeedsComplete = findViewById(R.id.nickname_last);

        if (doneButton.isEnabled()) {
            String name = fn + " " + ln;

            // Validate
            if (firstName.length() == 0) {
                showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_firstname_missing);
            } else if (lastName.length() == 0) {
                showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_lastname_missing);
            } else if (!Validator.validNickname(name)) {
                showAlert(R.string.onboard_err_nick_title, R.string.onboard_err_nick);
            } else {
                // Changed nickname.
                setViewsEnabled(false);
                // The keyboard is hidden from the last-name field before the asynchronous request
                // starts.
                setSoftKeyboardVisible(viewThatNeedsComplete, false);

                app.getTextPlusAPI().updateNickname(firstName, lastName, new TextPlusAPI.SimpleCallback() {
                    public void callback(Boolean result) {
                        // The null check keeps a null Boolean from being unboxed, which would
                        // throw. Only true counts as success, and null or false re-enables the
                        // views so the user can retry.
                        if (result != null && result) {
                            setActivity(ActivityHelper.getHomeIntent(NicknameActivity.this, false));
                        } else {
                            showNetworkErrorAlert();
                            setViewsEnabled(true);
                        }
                    }
                });
            }
        }
    }

}
