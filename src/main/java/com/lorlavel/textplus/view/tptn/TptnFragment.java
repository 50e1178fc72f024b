/*
 * Concrete subclass of BaseTptnFragment that adds no members of its own.
 */
package com.lorlavel.textplus.view.tptn;

import com.lorlavel.tplib.view.tptn.BaseTptnFragment;

public class TptnFragment extends BaseTptnFragment {
}
