// Stand-in for a Unity Ads web-bridge callback.
package com.unity3d.services.core.webview.bridge;

public interface IInvocationCallbackInvoker {

    void invokeCallback(Invocation invocation);
}
