/*
 * Empty subclass of BaseCommunityListFragment; it has no fields, methods or overrides.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityListFragment;

public class CommunityListFragment extends BaseCommunityListFragment {

}
