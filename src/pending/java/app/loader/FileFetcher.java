/*
 * Wraps one non-null File for loading. get returns that file, the resource class is the file's
 * runtime class, the size is always 1, and recycle releases nothing.
 */
package app.loader;

import app.auth2.Resource;

import java.io.File;
import java.util.Objects;

public final class FileFetcher implements Resource {
    public final Object file;

    public FileFetcher(File file) {
        this.file = Objects.requireNonNull(file, "Argument must not be null");
    }

    @Override
    public void recycle() {
        // do nothing
    }

    @Override
    public Class getResourceClass() {
        return file.getClass();
    }

    @Override
    public Object get() {
        return file;
    }

    @Override
    public int getSize() {
        return 1;
    }
}
