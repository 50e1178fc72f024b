/*
 * a casts the model to File and wraps it in a FileFetcher, ignoring width, height and options. b
 * also casts to File, so any non-File model throws ClassCastException, and it otherwise returns
 * true for every model.
 */
package app.loader;

import androidx.annotation.NonNull;

import app.auth2.Resource;

import java.io.File;
import java.io.IOException;

import s.d_2;
import s.e_2;

public final class FileLoaderFactory implements e_2 {
    @Override
    public Resource a(@NonNull Object model, int width, int height, @NonNull d_2 options) throws IOException {
        File file = (File) model;
        return new FileFetcher(file);
    }

    @Override
    public boolean b(@NonNull Object model, @NonNull d_2 options) throws IOException {
        File file = (File) model;
        return true;
    }
}
