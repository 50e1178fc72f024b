/*
 * Declares no members; BaseEnterEmailActivity supplies all of its behavior unchanged.
 */
package com.lorlavel.textplus.view.settings;

import com.lorlavel.tplib.view.settings.BaseEnterEmailActivity;

public class EnterEmailActivity extends BaseEnterEmailActivity {

}
