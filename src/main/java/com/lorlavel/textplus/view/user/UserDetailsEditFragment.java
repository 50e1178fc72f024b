package com.lorlavel.textplus.view.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.model.UserPrefs;
import com.lorlavel.tplib.util.Objects;

/**
 * The signed-in user's own details (nickname, username, number); the nickname opens its editor.
 */
public class UserDetailsEditFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_details_edit, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.user_details_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pushActivity(UserDetailsEditNameActivity.class);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        UserPrefs prefs = app.getUserPrefs();
        View root = getView();
        setTextById(root, R.id.user_details_nickname, prefs.getNickname());
        setTextById(root, R.id.user_details_username, Objects.toString(prefs.getUsername()));
        setTextById(root, R.id.user_details_phone, Objects.toString(prefs.getTptnPhoneNumber()));
    }
}
