package com.lorlavel.textplus.view.billing;

import com.lorlavel.tplib.view.billing.BaseGetMinutesFragment;

/**
 * Thin wrapper around core textPlus UI.
 */
public class GetMinutesFragment extends BaseGetMinutesFragment {

}
