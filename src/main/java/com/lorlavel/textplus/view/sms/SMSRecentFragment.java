/*
 * Empty subclass of BaseSMSRecentFragment; it has no fields, methods or overrides.
 */
package com.lorlavel.textplus.view.sms;

import com.lorlavel.tplib.view.sms.BaseSMSRecentFragment;

public class SMSRecentFragment extends BaseSMSRecentFragment {

}
