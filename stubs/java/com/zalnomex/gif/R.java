// Stand-in for the GIF SDK's resource class: the one attribute the app reads is AppCompat's.
package com.zalnomex.gif;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int colorPrimary = androidx.appcompat.R.attr.colorPrimary;

        private attr() {
        }
    }
}
