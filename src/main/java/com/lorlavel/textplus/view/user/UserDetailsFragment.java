package com.lorlavel.textplus.view.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;

/**
 * Another member's details: nickname, username and number, as the screen that opens it knows them.
 */
public class UserDetailsFragment extends BaseFragment {

    public static final String EXTRA_MEMBER_ID = "memberId";
    public static final String EXTRA_NICKNAME = "nickname";
    public static final String EXTRA_USERNAME = "username";
    public static final String EXTRA_PHONE = "phone";
    public static final String EXTRA_AVATAR_URL = "avatarUrl";

    public static Intent getIntent(Context context, String memberId, String nickname, String username, String phone,
            String avatarUrl, boolean clearTop) {
        Intent intent = new Intent(context, UserDetailsActivity.class);
        intent.putExtra(EXTRA_MEMBER_ID, memberId);
        intent.putExtra(EXTRA_NICKNAME, nickname);
        intent.putExtra(EXTRA_USERNAME, username);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_details, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        View root = getView();
        setTextById(root, R.id.user_details_nickname, args.getString(EXTRA_NICKNAME), true);
        setTextById(root, R.id.user_details_username, args.getString(EXTRA_USERNAME), true);
        setTextById(root, R.id.user_details_phone, args.getString(EXTRA_PHONE), true);
    }
}
