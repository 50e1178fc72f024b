/*
 * Creates a frame reader over a source stream and a frame writer over a sink stream.
 */
package http2;

import app.base64.SinkStream;
import app.base64.SourceStream;

public interface FrameFactory {
    FrameReader newReader(SourceStream source);

    FrameWriter newWriter(SinkStream sink);
}
