/*
 * Wraps a byte array as a Glide resource so decoded bytes can flow through Glide's resource
 * pipeline; the array is handed out as is by get, and its length is reported as the resource size.
 */
package app.data.bytes;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.util.Objects;

public final class ByteArrayResource implements Resource<byte[]> {

    /**
     * The array is held by reference, so later changes to it are visible to every holder of this
     * resource.
     */
    public final byte[] data;

    public ByteArrayResource(final byte[] data) {
        // Rejects null at construction so that get and getSize can dereference data without
        // checks.
        Objects.requireNonNull(data, "Argument must not be null");
        this.data = data;
    }

    @Override
    public final @NonNull Class<byte[]> getResourceClass() {
        return byte[].class;
    }

    @Override
    public final @NonNull byte[] get() {
        return data;
    }

    /**
     * Nothing is released here; the array is left for the garbage collector once no holder keeps
     * it.
     */
    @Override
    public final void recycle() {
        // Do nothing
    }

    @Override
    public final int getSize() {
        // Size is the byte count of the array, so a 4096-byte array reports 4096.
        return data.length;
    }
}
