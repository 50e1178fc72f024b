package callbacks;

import java.io.File;

/** Hears a GIF download: the saved (decrypted) file, or a failure. */
public interface GifLoadCallback {

    void onSuccess(File gif);

    void onFailure();
}
