package ads;

import com.gartabex.util.LogHelper;

/**
 * The sink type every LogHelper call expects behind LogHelper.sink.
 */
public interface AdsLogSink extends LogHelper.LogSink {
}
