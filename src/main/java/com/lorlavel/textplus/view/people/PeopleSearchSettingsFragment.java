/*
 * Settings screen for people search. It sets each control from the stored search preferences and
 * writes every change straight back through the preference editor with commit. Gender is picked
 * from three views that act as one choice through their selected state. The age range is picked in
 * a dialog, and each checkbox maps to one boolean preference. Only the "list me in search" box
 * also reaches the server: it sends the current display preferences with the new value and puts
 * the stored value back if the call reports failure. All wiring happens in onActivityCreated, once
 * the inflated view exists.
 */
package com.lorlavel.textplus.view.people;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.widget.AgeRangePicker;

/**
 * Uses the inherited app field for both preference access and server calls.
 */
public class PeopleSearchSettingsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching; the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.people_search_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView has already returned the inflated layout.
        View root = getView();
        final View searchGenderAll = root.findViewById(R.id.search_gender_all);
        final View searchGenderMale = root.findViewById(R.id.search_gender_male);
        final View searchGenderFemale = root.findViewById(R.id.search_gender_female);
        // Marks the view that matches the saved gender; the default branch covers FEMALE and any
        // other value, so exactly one view starts selected.
        UserPrefs.Gender currentGenderPref = app.getUserPrefs().getSearchGender();
        switch (currentGenderPref) {
            case ALL:
                searchGenderAll.setSelected(true);
                break;
            case MALE:
                searchGenderMale.setSelected(true);
                break;
            default:
                searchGenderFemale.setSelected(true);
                break;
        }
        // Each gender handler writes only when the stored gender differs, then selects its own
        // view and clears the other two so one stays selected; tapping the current choice does
        // nothing.
        searchGenderAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserPrefs().getSearchGender() != UserPrefs.Gender.ALL) {
                    app.getUserPrefs().edit().setSearchGender(UserPrefs.Gender.ALL).commit();
                    searchGenderAll.setSelected(true);
                    searchGenderMale.setSelected(false);
                    searchGenderFemale.setSelected(false);
                }
            }
        });
        searchGenderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserPrefs().getSearchGender() != UserPrefs.Gender.MALE) {
                    app.getUserPrefs().edit().setSearchGender(UserPrefs.Gender.MALE).commit();
                    searchGenderAll.setSelected(false);
                    searchGenderMale.setSelected(true);
                    searchGenderFemale.setSelected(false);
                }
            }
        });
        searchGenderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (app.getUserPrefs().getSearchGender() != UserPrefs.Gender.FEMALE) {
                    app.getUserPrefs().edit().setSearchGender(UserPrefs.Gender.FEMALE).commit();
                    searchGenderAll.setSelected(false);
                    searchGenderMale.setSelected(false);
                    searchGenderFemale.setSelected(true);
                }
            }
        });

        // The text and its arrow share one listener, so either opens the same age dialog.
        final TextView searchAgeText = (TextView) root.findViewById(R.id.search_age_text);
        View searchAgeArrow = root.findViewById(R.id.search_age_arrow);
        View.OnClickListener ageClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout = inflater.inflate(R.layout.age_range_picker_pref,
                    (ViewGroup) getView().findViewById(R.id.pref_age_range_picker_root));
                ((TextView) layout.findViewById(R.id.pref_age_range_picker_message)).setText("In order to protect our younger users, we do not allow users 18 and older to search for users under 18. However, if you know someone under the age of 18, you can directly message them to their username.");
                final AgeRangePicker picker = (AgeRangePicker) layout.findViewById(R.id.pref_age_range_picker);
                // The lower bound depends on the user's own age: a 25-year-old gets 18 to 99, a
                // 15-year-old gets 13 to 99, which matches the message set just above.
                picker.setAgeRange(app.getUserPrefs().getAge() >= 18 ? 18 : 13, 99);
                // The picker starts at the saved range, so an untouched dialog saves the same
                // values back.
                picker.setCurrent(app.getUserPrefs().getSearchMinAge(),
                    app.getUserPrefs().getSearchMaxAge());
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(layout);
                builder.setTitle("Choose Age");
                builder.setPositiveButton(R.string.settings_picker_set, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button saves; min and max go in one commit and are
                        // then shown as, for example, "25-40".
                        app.getUserPrefs().edit().setSearchMinAge(picker.getMinAge())
                            .setSearchMaxAge(picker.getMaxAge()).commit();
                        searchAgeText.setText(String.format("%1$d-%2$d", picker.getMinAge(), picker.getMaxAge()));
                    }

                });
                // Cancel has no listener, so dismissing leaves the stored range and the text
                // unchanged.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }

        };
        searchAgeText.setOnClickListener(ageClickListener);
        searchAgeArrow.setOnClickListener(ageClickListener);

        // Each checkbox is set from its preference before its listener is attached, so the initial
        // setChecked causes no write; after that every toggle commits at once.
        final CheckBox avatarCheckBox = (CheckBox) root.findViewById(R.id.avatar_only);
        avatarCheckBox.setChecked(app.getUserPrefs().getSearchAvatars());
        avatarCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getUserPrefs().edit().setSearchAvatars(isChecked).commit();
            }

        });

        final CheckBox usernameCheckBox = (CheckBox) root.findViewById(R.id.search_usernames);
        usernameCheckBox.setChecked(app.getUserPrefs().getSearchUsernames());
        usernameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getUserPrefs().edit().setSearchUsernames(isChecked).commit();
            }

        });

        final CheckBox emailCheckBox = (CheckBox) root.findViewById(R.id.search_emails);
        emailCheckBox.setChecked(app.getUserPrefs().getSearchEmails());
        emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getUserPrefs().edit().setSearchEmails(isChecked).commit();
            }

        });

        final CheckBox realNameCheckBox = (CheckBox) root.findViewById(R.id.search_realnames);
        realNameCheckBox.setChecked(app.getUserPrefs().getSearchRealNames());
        realNameCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getUserPrefs().edit().setSearchRealNames(isChecked).commit();
            }

        });

        final CheckBox aboutCheckBox = (CheckBox) root.findViewById(R.id.search_about);
        aboutCheckBox.setChecked(app.getUserPrefs().getSearchAboutMe());
        aboutCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.getUserPrefs().edit().setSearchAboutMe(isChecked).commit();
            }

        });

        // Controls whether this user appears in other people's searches, a setting that is also
        // stored on the server.
        final CheckBox listMeInSearch = (CheckBox) root.findViewById(R.id.list_me_in_search);
        listMeInSearch.setChecked(app.getUserPrefs().getDisplaySearchable());
        listMeInSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Saved locally first, so the preference matches the checkbox before the server
                // replies.
                app.getUserPrefs().edit().setDisplaySearchable(isChecked).commit();
                final UserPrefs userPrefs = app.getUserPrefs();
                // Sends the display settings for communities, age, about me and home town, read
                // from the preferences just updated, together with the new searchable value.
                app.getTextPlusAPI().updateUserPreference(userPrefs.getDisplayMyCommunities(), userPrefs.getDisplayAge(), userPrefs.getDisplayAboutMe(), userPrefs.getDisplayHomeTown(), isChecked, new TextPlusAPI.SimpleCallback() {

                    @Override
                    public void callback(Boolean success) {
                        // On failure the stored preference is set to the opposite of isChecked,
                        // the value before this toggle; isChecked is final so the callback can
                        // capture it.
                        if (!success) {
                            app.getUserPrefs().edit().setDisplaySearchable(!isChecked).commit();
                        }
                    }

                });
            }

        });
    }

}
