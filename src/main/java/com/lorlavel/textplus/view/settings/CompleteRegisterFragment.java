/*
 * Empty subclass of BaseCompleteRegisterFragment; it has no fields, methods or overrides.
 */
package com.lorlavel.textplus.view.settings;

import com.lorlavel.tplib.view.settings.BaseCompleteRegisterFragment;

public class CompleteRegisterFragment extends BaseCompleteRegisterFragment {

}
