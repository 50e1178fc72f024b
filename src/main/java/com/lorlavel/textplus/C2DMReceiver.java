/*
 * Empty subclass of BaseC2DMReceiver; it declares nothing, so all behavior is inherited.
 */
package com.lorlavel.textplus;

import com.lorlavel.tplib.BaseC2DMReceiver;

public class C2DMReceiver extends BaseC2DMReceiver {
}
