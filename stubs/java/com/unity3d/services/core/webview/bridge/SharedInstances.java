// Stand-in for Unity Ads' web-bridge shared instances; it runs no invocation.
package com.unity3d.services.core.webview.bridge;

public final class SharedInstances {

    private SharedInstances() {
    }

    public static void a(Invocation invocation) {
    }
}
