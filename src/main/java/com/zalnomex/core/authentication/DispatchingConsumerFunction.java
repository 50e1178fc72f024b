package com.zalnomex.core.authentication;

import com.gartabex.android.fragment.ContactsAddFavoritesFragment;

/**
 * An observer whose behaviour target and kind decide.
 */
public final class DispatchingConsumerFunction implements io.reactivex.functions.Consumer<Object> {

    public DispatchingConsumerFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 9: ((ContactsAddFavoritesFragment)target).showDialog((String)o);
            break;
            // Every other kind does nothing: kinds 0 to 4 (the GIF SDK's and in-app messaging's
            // bodies) need their internals, and the home, camera, no-balance, conversation, dialer
            // and trimmer callbacks are run in place by those screens on private members.
            default:
            break;
        }
    }

    public final int kind;

    public final Object target;
}
