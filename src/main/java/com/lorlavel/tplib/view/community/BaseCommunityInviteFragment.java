package com.lorlavel.tplib.view.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlavel.textplus.R;
import com.lorlavel.textplus.view.BaseFragment;
import com.lorlavel.tplib.model.LorlavelMember;
import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.util.Objects;
import com.lorlavel.tplib.view.compose.BaseComposeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A community's members, by nickname and username, as the community's screens open it (with
 * {@link BaseComposeFragment#getViewMembersIntent}).
 */
public abstract class BaseCommunityInviteFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_members, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String communityId = getArguments() == null ? null : getArguments().getString(BaseComposeFragment.EXTRA_CONVO_ID);
        app.getTextPlusAPI().getCommunityMembers(communityId, new TextPlusAPI.ListCallback<LorlavelMember>() {
            @Override
            public void callback(List<LorlavelMember> members) {
                View root = getView();
                if (members == null) {
                    showNetworkErrorAlert();
                } else if (root != null) {
                    List<String> rows = new ArrayList<String>();
                    for (LorlavelMember m : members) {
                        rows.add(Objects.isNullOrEmpty(m.getNickname()) ? Objects.toString(m.getUsername())
                                : m.getNickname() + " (" + Objects.toString(m.getUsername()) + ")");
                    }
                    ((ListView) root.findViewById(R.id.community_members_list)).setAdapter(
                            new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
                }
            }
        });
    }
}
