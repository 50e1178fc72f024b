package startup;

import ads.AdsLogSink;

/**
 * The log sink the application sets on LogHelper at start.
 */
public final class LogSink implements AdsLogSink {
}
