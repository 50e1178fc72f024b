/*
 * Click handler that the landing pager attaches to its sign-up button.
 */
package com.gartabex.android.adapter;

import android.view.View;

public final class SignUpClickListener implements View.OnClickListener {

    @Override
    public final void onClick(final View view) {
    }

}
