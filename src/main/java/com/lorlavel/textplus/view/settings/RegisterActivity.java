/*
 * Empty subclass of BaseRegisterActivity; every behavior is inherited without overrides.
 */
package com.lorlavel.textplus.view.settings;

import com.lorlavel.tplib.view.settings.BaseRegisterActivity;

public class RegisterActivity extends BaseRegisterActivity {

}
