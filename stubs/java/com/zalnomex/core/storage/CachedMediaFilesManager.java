// Stand-in for the GIF SDK's media file cache; it caches nothing.
package com.zalnomex.core.storage;

import java.io.File;

public final class CachedMediaFilesManager {

    public static void onFile(io.reactivex.subjects.a_2 subject, File file) {
    }
}
