// Stand-in for the GIF SDK's upload progress listener.
package com.zalnomex.core.creation;

public interface UploadListener {

    void onUpdate(Stage stage, int progress);

    /** Upload stages. */
    enum Stage {
        UPLOADING
    }
}
