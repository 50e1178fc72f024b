/*
 * Declares no members; all behavior comes from BaseCommunityAboutFragment unchanged.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityAboutFragment;

public class CommunityAboutFragment extends BaseCommunityAboutFragment {
}
