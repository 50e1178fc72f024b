/*
 * Empty subclass of BaseFeaturedCommunitiesFragment; it declares no fields or methods.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseFeaturedCommunitiesFragment;

public class FeaturedCommunitiesFragment extends BaseFeaturedCommunitiesFragment {

}
