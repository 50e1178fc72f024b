package com.google.android.apps.chrometophone;

public final class Manifest {

    /**
     * The nested class lets callers write Manifest.permission.C2D_MESSAGE.
     */
    public static final class permission {
        /**
         * Permission used to make sure that we receive the C2DM messages and not some other app
         */
        public static final String C2D_MESSAGE = "com.google.android.apps.chrometophone.permission.C2D_MESSAGE";
    }
}
