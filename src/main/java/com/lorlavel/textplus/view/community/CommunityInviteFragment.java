/*
 * Adds nothing to BaseCommunityInviteFragment; this concrete class inherits all behavior.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityInviteFragment;

public class CommunityInviteFragment extends BaseCommunityInviteFragment {
}
