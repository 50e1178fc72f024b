/*
 * Empty subclass of BaseCommunitySearchFragment; every behavior is inherited without change.
 */
package com.lorlavel.textplus.view.search;

import com.lorlavel.tplib.view.search.BaseCommunitySearchFragment;

public class CommunitySearchFragment extends BaseCommunitySearchFragment {
}
