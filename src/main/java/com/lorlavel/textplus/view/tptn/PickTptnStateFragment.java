/*
 * Concrete subclass of BasePickTptnStateFragment that adds no members of its own.
 */
package com.lorlavel.textplus.view.tptn;

import com.lorlavel.tplib.view.tptn.BasePickTptnStateFragment;

public class PickTptnStateFragment extends BasePickTptnStateFragment {
}
