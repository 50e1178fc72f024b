/*
 * Declares no members; all behavior comes from BaseSMSListFragment unchanged.
 */
package com.lorlavel.textplus.view.sms;

import com.lorlavel.tplib.view.sms.BaseSMSListFragment;

public class SMSListFragment extends BaseSMSListFragment {

}
