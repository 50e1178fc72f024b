// Stand-in for the GIF SDK's error-ignoring helper (com.zalnomex.common.Function).
package com.zalnomex.common;

public final class Function {

    private Function() {
    }

    public static void ignore(Throwable throwable) {
    }
}
