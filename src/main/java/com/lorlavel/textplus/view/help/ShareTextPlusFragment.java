/*
 * Declares no members; all behavior comes from BaseShareTextPlusFragment unchanged.
 */
package com.lorlavel.textplus.view.help;

import com.lorlavel.tplib.view.help.BaseShareTextPlusFragment;

public class ShareTextPlusFragment extends BaseShareTextPlusFragment {

}
