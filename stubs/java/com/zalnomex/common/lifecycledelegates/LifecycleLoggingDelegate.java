// Stand-in for the GIF SDK's lifecycle logger.
package com.zalnomex.common.lifecycledelegates;

public final class LifecycleLoggingDelegate {

    public static Object a() {
        return new LifecycleLoggingDelegate();
    }
}
