// Stand-in for the Imoji SDK editor's bitmap hand-over: pictures kept by key.
package io.imoji.sdk.editor.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public class EditorBitmapCache {

    private static final EditorBitmapCache INSTANCE = new EditorBitmapCache();

    private final Map<String, Bitmap> bitmaps = new HashMap<>();

    public static EditorBitmapCache getInstance() {
        return INSTANCE;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    public synchronized Bitmap get(String key) {
        return bitmaps.get(key);
    }
}
