/*
 * Routes a view click to UserProfileFragment and passes the clicked view on: kind 0 navigates up
 * to the parent, and any other kind opens the avatar gallery.
 */
package com.gartabex.android.fragment;

import android.view.View;

/**
 * Click Listener for {@link com.gartabex.android.fragment.UserProfileFragment}
 *
 * @see {@link android.view.View.OnClickListener}
 */
public final class UserProfileClickListener implements View.OnClickListener {

    /**
     * Set once at construction; only 0 has its own branch.
     */
    public final int kind;

    public final UserProfileFragment fragment;


    public UserProfileClickListener(UserProfileFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                fragment.navigateUpToParent(v);
                return;
            default:
                fragment.showAvatarGallery(v);
                return;
        }
    }
}
