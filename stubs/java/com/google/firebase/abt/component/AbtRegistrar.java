// Stand-in for Firebase A/B Testing's component registrar; it makes no component.
package com.google.firebase.abt.component;

import components.ActionBarBackClickListener;

public final class AbtRegistrar {

    private AbtRegistrar() {
    }

    public static Object a(ActionBarBackClickListener container) {
        return null;
    }
}
