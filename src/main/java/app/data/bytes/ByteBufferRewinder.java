/*
 * Lets Glide reread a ByteBuffer from its start. The nested Factory turns Glide's untyped data
 * object into a rewinder, and each rewindAndGet call resets the position to 0 before returning the
 * same buffer.
 */
package app.data.bytes;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import com.bumptech.glide.load.data.DataRewinder;

/**
 * Holds no state besides the buffer, so cleanup has nothing to release.
 */
public final class ByteBufferRewinder implements DataRewinder {

    public final ByteBuffer buffer;

    public ByteBufferRewinder(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public final void cleanup() {
        // Do nothing
    }

    /**
     * Setting the position to 0 leaves the limit alone, so a buffer with limit 100 read up to 60
     * becomes readable again from byte 0 to 100.
     */
    @Override
    public final @NonNull Object rewindAndGet() throws IOException {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public static final class Factory implements DataRewinder.Factory {

        @Override
        public final @NonNull DataRewinder build(final Object buffer) {
            // Any object that is not a ByteBuffer fails here with a ClassCastException; Glide
            // picks this factory by the class from getDataClass.
            final var byteBuffer = (ByteBuffer) buffer;

            return new ByteBufferRewinder(byteBuffer);
        }

        @Override
        public final @NonNull Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
