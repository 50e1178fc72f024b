package com.lorlavel.tplib.view.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.social.EmailUtils;

/**
 * Reports abuse in a community: the user describes it and sends it by e-mail.
 */
public abstract class BaseCommunityAbuseFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_abuse, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.community_abuse_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailUtils.openEmailClient(getActivity(), getString(R.string.community_abuse_subject),
                        getTextFromId(getView(), R.id.community_abuse_text));
                popActivity();
            }
        });
    }
}
