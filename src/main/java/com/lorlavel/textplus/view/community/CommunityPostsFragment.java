/*
 * Empty subclass of BaseCommunityPostsFragment; all behavior is inherited without overrides.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityPostsFragment;

public class CommunityPostsFragment extends BaseCommunityPostsFragment {

}
