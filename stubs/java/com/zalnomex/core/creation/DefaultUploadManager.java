// Stand-in for the GIF SDK's upload manager; it uploads nothing.
package com.zalnomex.core.creation;

public final class DefaultUploadManager {

    public static void a(UploadListener.Stage stage, int progress) {
    }
}
