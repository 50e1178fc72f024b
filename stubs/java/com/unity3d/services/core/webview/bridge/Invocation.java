// Stand-in for a Unity Ads web-bridge invocation.
package com.unity3d.services.core.webview.bridge;

public final class Invocation {
}
