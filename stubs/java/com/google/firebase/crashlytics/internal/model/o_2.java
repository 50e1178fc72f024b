// Stand-in for Crashlytics' binary-image model (R8-renamed internal).
package com.google.firebase.crashlytics.internal.model;

public final class o_2 {

    public final long baseAddress;
    public final long size;
    public final String name;
    public final String uuid;

    o_2(long baseAddress, long size, String name, String uuid) {
        this.baseAddress = baseAddress;
        this.size = size;
        this.name = name;
        this.uuid = uuid;
    }

    /** Builds a binary image. */
    public static final class a_2 {

        public long a;
        public long b;
        public String c;
        public String d;

        public o_2 a() {
            return new o_2(a, b, c, d);
        }
    }
}
