// Stand-in for the GIF SDK's disk cache; the GIF service is gone, so it stores nothing.
package com.zalnomex.core.storage;

import reactive.StreamEmitter;

public final class DefaultDiskCache {

    public static void a(DefaultDiskCache cache, String key, StreamEmitter emitter) {
    }
}
