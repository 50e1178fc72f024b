/*
 * Concrete subclass of BasePickTptnAreaCodeFragment that adds no members of its own.
 */
package com.lorlavel.textplus.view.tptn;

import com.lorlavel.tplib.view.tptn.BasePickTptnAreaCodeFragment;

public class PickTptnAreaCodeFragment extends BasePickTptnAreaCodeFragment {
}
