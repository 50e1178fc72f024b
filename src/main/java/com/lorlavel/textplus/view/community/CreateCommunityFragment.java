/*
 * Adds nothing to BaseCreateCommunityFragment; this concrete class inherits all behavior.
 */
package com.lorlavel.textplus.view.community;

import com.lorlavel.tplib.view.community.BaseCreateCommunityFragment;

public class CreateCommunityFragment extends BaseCreateCommunityFragment {

}
