package com.gartabex.android.fragment;

import com.gartabex.android.adapter.GroupMembersListAdapter;

/**
 * The group members list's item listener. It carries the fragment, which opens the tapped
 * member's profile once the calling permissions are granted.
 */
public final class ContactClickHandler implements GroupMembersListAdapter.OnItemClickListener {

    public final GroupMembersListFragment fragment;

    public ContactClickHandler(GroupMembersListFragment fragment) {
        this.fragment = fragment;
    }
}
