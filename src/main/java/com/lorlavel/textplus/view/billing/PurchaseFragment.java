/*
 * Empty subclass of BasePurchaseFragment; it adds no members and inherits everything.
 */
package com.lorlavel.textplus.view.billing;

import com.lorlavel.tplib.view.billing.BasePurchaseFragment;

public class PurchaseFragment extends BasePurchaseFragment {

}
