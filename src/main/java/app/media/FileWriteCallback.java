/*
 * OkHttp callback that writes the body of a successful response to a fixed file, replacing its
 * contents. A non-2xx response writes nothing.
 */
package app.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileWriteCallback implements okhttp3.Callback {
    public final File file;

    public FileWriteCallback(File file) {
        this.file = file;
    }

    public void onFailure(okhttp3.Call call, IOException iOException) {
    }

    public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
        try {
            if (response.isSuccessful()) {
                // The whole body is read before the file is opened, so a read error leaves the
                // file untouched.
                byte[] bytes = response.body().bytes();
                FileOutputStream fileOutputStream = new FileOutputStream(this.file);
                try {
                    fileOutputStream.write(bytes);
                } finally {
                    fileOutputStream.close();
                }
            }
        } finally {
            // Closing in finally releases the connection whether the status was bad or the write
            // threw.
            response.close();
        }
    }
}
