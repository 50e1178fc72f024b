/*
 * Declares no members; BaseCommunityOptionsFragment supplies all of its behavior unchanged.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityOptionsFragment;

public class CommunityOptionsFragment extends BaseCommunityOptionsFragment {

}
