/*
 * Holds the app-specific cloud-to-device message permission name as a constant.
 */
package com.gartabex.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE=
                "com.lorlavel.textplus.permission.C2D_MESSAGE";
    }
}
