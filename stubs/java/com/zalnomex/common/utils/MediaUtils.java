// Stand-in for the GIF SDK's media helpers.
package com.zalnomex.common.utils;

public final class MediaUtils {

    public static Object a() {
        return new MediaUtils();
    }

    public static Object c() {
        return new MediaUtils();
    }
}
