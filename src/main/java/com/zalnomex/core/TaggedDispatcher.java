package com.zalnomex.core;

import android.content.Context;
import android.widget.Toast;

import com.gartabex.android.fragment.ContactsAddFavoritesFragment;

// Consumer whose action is chosen by kind, applied to the captured payload.
public final class TaggedDispatcher implements io.reactivex.functions.Consumer<Object> {
    /**
     * accept has cases 7 and 10 plus a default. The payload and input must have the types cast for
     * that kind, or a ClassCastException is thrown.
     */
    public final int kind;
    public final Object payload;

    public TaggedDispatcher(Object object, int n5) {
        this.kind = n5;
        this.payload = object;
    }

    @Override
    public void accept(Object object) {
        switch (this.kind) {
            case 7: {
                ((ContactsAddFavoritesFragment) this.payload).showDialog((String) object);
                return;
            }
            case 10: {
                String message = (String) this.payload;
                // A duration of 1 is Toast.LENGTH_LONG.
                Toast.makeText((Context) object, message, 1).show();
                return;
            }
            default: {
                // Kinds 5, 6, 8, 9, 11 and from 12 upward were screens' own callbacks; those
                // screens run them in place now, so any kind but 7 and 10 does nothing here.
                return;
            }
        }
    }
}
