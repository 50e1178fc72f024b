/*
 * Empty subclass of BaseSMSGroupFragment; it declares no fields or methods.
 */
package com.lorlavel.textplus.view.sms;

import com.lorlavel.tplib.view.sms.BaseSMSGroupFragment;

public class SMSGroupFragment extends BaseSMSGroupFragment {

}
