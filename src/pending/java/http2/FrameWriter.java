/*
 * Declares the writing side of an HTTP/2 framing layer over a closeable output.
 */
package http2;

import io.grpc.okhttp.internal.framed.ErrorCode;

import app.base64.Buffer2;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

public interface FrameWriter extends Closeable {
    void e(Settings settings) throws IOException;

    void l(Settings settings) throws IOException;

    void connectionPreface() throws IOException;

    /**
     * Writes byteCount bytes from source on streamId; outFinished marks the last data for that
     * stream.
     */
    void data(boolean outFinished, int streamId, Buffer2 source, int byteCount) throws IOException;

    void flush() throws IOException;

    void goAway(ErrorCode errorCode, byte[] debugData) throws IOException;

    int maxDataLength();

    /**
     * The two ints form the ping payload; ack marks a reply.
     */
    void ping(boolean ack, int payload1, int payload2) throws IOException;

    void rstStream(int streamId, ErrorCode errorCode) throws IOException;

    /**
     * The increment is a long, and streamId selects the flow-control window it applies to.
     */
    void windowUpdate(int streamId, long windowSizeIncrement) throws IOException;

    void h(boolean outFinished, int streamId, List headerBlock) throws IOException;
}
