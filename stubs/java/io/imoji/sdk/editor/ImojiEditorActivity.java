// Stand-in for the Imoji SDK's sticker editor screen: it hands the picture it was given back as
// the outlined sticker.
package io.imoji.sdk.editor;

import android.app.Activity;
import android.os.Bundle;

import io.imoji.sdk.editor.util.EditorBitmapCache;

public class ImojiEditorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditorBitmapCache cache = EditorBitmapCache.getInstance();
        cache.put("OUTLINED_BITMAP", cache.get("INPUT_BITMAP"));
        setResult(RESULT_OK);
        finish();
    }
}
