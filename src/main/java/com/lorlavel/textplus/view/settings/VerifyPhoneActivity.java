/*
 * Adds nothing to BaseVerifyPhoneActivity; this concrete activity inherits all behavior.
 */
package com.lorlavel.textplus.view.settings;

import com.lorlavel.tplib.view.settings.BaseVerifyPhoneActivity;

public class VerifyPhoneActivity extends BaseVerifyPhoneActivity {

}
