/*
 * Empty subclass of BaseCommunityAbuseFragment; it inherits every behavior without overrides.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCommunityAbuseFragment;

public class CommunityAbuseFragment extends BaseCommunityAbuseFragment {

}
