// Stand-in for CameraKit's event callback (CameraKit is not served on Maven Central).
package com.wonderkiln.camerakit;

public interface CameraKitEventCallback<T> {
    void callback(T event);
}
