package com.lorlavel.tplib;

/**
 * Holds the permission name as a constant, for use from code.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Allows an application to receive C2DM messages
         */
        public static final String C2D_MESSAGE = "com.lorlavel.textplus.permission.C2D_MESSAGE";
    }
}
