/*
 * Lets the user edit their first and last name from the profile screen, with both fields filled in
 * from the stored nickname. The done button calls textEntered, which trims and validates both
 * fields and then sends them through updateNickname. On success it records an analytics event,
 * shows a toast and leaves through popActivity. On failure it shows a network error and enables
 * the views again.
 */
package com.lorlavel.textplus.view.user;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseTextPlusActivity;
import com.lorlavel.tplib.data.Validator;
import com.lorlavel.tplib.model.TextPlusAPI;

public class UserDetailsEditNameActivity extends BaseTextPlusActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.user_details_edit_name);

        final EditText firstNameView = (EditText) findViewById(R.id.nickname_first);
        // Each name field accepts at most 20 characters.
        firstNameView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        final EditText lastNameView = (EditText) findViewById(R.id.nickname_last);
        lastNameView.getEditableText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        String nick = app.getUserPrefs().getNickname();
        if (nick != null) {
            nick = nick.trim();
            // Only the first space splits the nickname. For "Ann Marie Lee" the first name is
            // "Ann" and the last name is "Marie Lee". A nickname without a space leaves the fields
            // as the layout set them.
            int firstSpace = nick.indexOf(' ');
            if (firstSpace != -1) {
                firstNameView.getText().clear();
                lastNameView.getText().clear();
                firstNameView.getText().append(nick.substring(0, firstSpace));
                lastNameView.getText().append(nick.substring(firstSpace + 1));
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
     * Submission proceeds only while the done button is enabled. An empty trimmed first name or
     * last name is rejected with its own alert before the space-joined name is checked by
     * Validator.validNickname.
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
                // The keyboard is hidden before the asynchronous request so it does not cover the
                // screen while the views are disabled.
                setSoftKeyboardVisible(viewThatNeedsComplete, false);

                app.getTextPlusAPI().updateNickname(firstName, lastName, new TextPlusAPI.SimpleCallback() {
                    public void callback(Boolean result) {
                        // Checking for null before unboxing prevents a NullPointerException. Only
                        // a true result counts as success, and anything else falls to the network
                        // error branch.
                        if (result != null && result) {
                            app.analyticsEvent("Profile Edit", "Changed real name");
                            Toast.makeText(UserDetailsEditNameActivity.this, R.string.settings_nick_updated, Toast.LENGTH_LONG).show();
                            popActivity();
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
