/*
 * Declares a listener interface, plus the two value classes its methods pass. Every method takes
 * an event-time record first, except one that takes a player and a set of events. The event-time
 * class snapshots ten values and compares by all of them; the events class keeps a flag set and a
 * copy of the event time for each flag. No method has a body, so any implementation must define
 * every one, including those marked deprecated.
 */
package com.applovin.exoplayer2.a;

import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.applovin.exoplayer2.ab_2;
import com.applovin.exoplayer2.ac_2;
import com.applovin.exoplayer2.ak;
import com.applovin.exoplayer2.am;
import com.applovin.exoplayer2.an;
import com.applovin.exoplayer2.ba_2;
import com.applovin.exoplayer2.c.e_2;
import com.applovin.exoplayer2.common.base.Objects;
import com.applovin.exoplayer2.h.ad_2;
import com.applovin.exoplayer2.h.j_2;
import com.applovin.exoplayer2.h.m_2;
import com.applovin.exoplayer2.h.p_2;
import com.applovin.exoplayer2.j.h_2;
import com.applovin.exoplayer2.m.o_2;

import java.io.IOException;

public interface b_2 {
  final class b_3 {

    private final com.applovin.exoplayer2.l.m_2 a;
    /**
     * Keyed by flag value, not by index.
     */
    private final SparseArray<a_2> b;

    public b_3(com.applovin.exoplayer2.l.m_2 flagSet, SparseArray<a_2> eventTime) {
      this.a = flagSet;
      // The copy is sized to the flag count and filled in index order; each flag's entry comes
      // from the passed array through com.applovin.exoplayer2.l.a_2.b, and a flag with no entry
      // there hands null to that call.
      SparseArray<a_2> copiedEventTimes = new SparseArray<>(flagSet.a());
      for (int i = 0; i < flagSet.a(); i++) {
        int eventFlag = flagSet.b(i);
        copiedEventTimes.append(eventFlag, com.applovin.exoplayer2.l.a_2.b(eventTime.get(eventFlag)));
      }
      this.b = copiedEventTimes;
    }

  }

  final class a_2 {
    public final long a;
    public final ba_2 b;
    public final int c;
    @Nullable public final p_2.a_2 d;
    public final long e;
    public final ba_2 f;
    public final int g;
    @Nullable public final p_2.a_2 h;
    public final long i;
    public final long j;

    /**
     * Stores the ten values as given; only references are assigned, so the two timelines and
     * period ids are shared with the caller.
     */
    public a_2(
        final long realtimeMs,
        final ba_2 timeline,
        final int windowIndex,
        @Nullable final p_2.a_2 mediaPeriodId,
        final long eventPlaybackPositionMs,
        final ba_2 currentTimeline,
        final int currentWindowIndex,
        @Nullable final p_2.a_2 currentMediaPeriodId,
        final long totalBufferedDurationMs,
        final long currentPlaybackPositionMs) {
      this.a = realtimeMs;
      this.b = timeline;
      this.c = windowIndex;
      this.d = mediaPeriodId;
      this.e = eventPlaybackPositionMs;
      this.f = currentTimeline;
      this.g = currentWindowIndex;
      this.h = currentMediaPeriodId;
      this.i = totalBufferedDurationMs;
      this.j = currentPlaybackPositionMs;
    }

    @Override
    public boolean equals(@Nullable final Object other) {
      if (this == other) {
        return true;
      }
      // Requires the exact same class, then compares the six numeric fields with == before the
      // four object fields, which go through Objects.equal.
      if (other == null || a_2.class != other.getClass()) {
        return false;
      }

      final a_2 eventTime = (a_2) other;
      return a == eventTime.a
          && c == eventTime.c
          && e == eventTime.e
          && g == eventTime.g
          && i == eventTime.i
          && j == eventTime.j
          && Objects.equal(b, eventTime.b)
          && Objects.equal(d, eventTime.d)
          && Objects.equal(f, eventTime.f)
          && Objects.equal(h, eventTime.h);
    }

    @Override
    public int hashCode() {
      // Hashes the same ten fields that equals compares, so equal event times get equal hash
      // codes.
      return Objects.hashCode(
          a,
          b,
          c,
          d,
          e,
          f,
          g,
          h,
          i,
          j);
    }
  }

  @Deprecated
  void a(a_2 eventTime);

  /**
   * Overloads of a are told apart only by parameter types: a(t, 0.5f) picks this float version,
   * a(t, 5) the int version, and a(t, 5L) the long version taking positionMs.
   */
  void a(a_2 eventTime, float volume);

  void a(a_2 eventTime, int value);

  /**
   * a(t, 3, 10) with two int literals picks this width and height version, while a(t, 3, 10L)
   * picks the dropped-frames version taking a long.
   */
  void a(a_2 eventTime, int width, int height);

  @Deprecated
  void a(
      a_2 eventTime,
      int width,
      int height,
      int unappliedRotationDegrees,
      float pixelWidthHeightRatio);

  void a(a_2 eventTime, int droppedFrames, long elapsedMs);

  void a(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);

  @Deprecated
  void a(a_2 eventTime, int trackType, e_2 decoderCounters);

  @Deprecated
  void a(a_2 eventTime, int trackType, com.applovin.exoplayer2.v_2 format);

  @Deprecated
  void a(a_2 eventTime, int trackType, String decoderName, long initializationDurationMs);

  void a(a_2 eventTime, long positionMs);

  /**
   * a(t, 4, 2) still resolves to the width and height version; this duration and count version
   * needs a long first argument, as in a(t, 4L, 2).
   */
  void a(a_2 eventTime, long durationMs, int count);

  void a(a_2 eventTime, @Nullable ab_2 mediaItem, int reason);

  void a(a_2 eventTime, ac_2 mediaMetadata);

  void a(a_2 eventTime, ak playbackParameters);

  void a(a_2 eventTime, am error);

  void a(a_2 eventTime, an.a_2 commands);

  void a(a_2 eventTime, an.e_2 oldPosition, an.e_2 newPosition, int reason);

  void a(a_2 eventTime, e_2 decoderCounters);

  void a(a_2 eventTime, com.applovin.exoplayer2.g.a_2 metadata);

  void a(a_2 eventTime, ad_2 trackGroups, h_2 trackSelections);

  void a(a_2 eventTime, j_2 loadEventInfo, m_2 mediaLoadData);

  void a(
      a_2 eventTime,
      j_2 loadEventInfo,
      m_2 mediaLoadData,
      IOException error,
      boolean wasCanceled);

  void a(a_2 eventTime, m_2 mediaLoadData);

  void a(a_2 eventTime, o_2 videoSize);

  @Deprecated
  void a(a_2 eventTime, com.applovin.exoplayer2.v_2 format);

  void a(
      a_2 eventTime, com.applovin.exoplayer2.v_2 inputFormat, @Nullable com.applovin.exoplayer2.c.h_2 decoderReuseEvaluation);

  void a(a_2 eventTime, Exception error);

  void a(
      a_2 eventTime, Object output, long renderTimeMs);

  void a(a_2 eventTime, String decoderName);

  /**
   * Deprecated form; the four-argument a(a_2, String, long, long) adds initializedTimestampMs.
   */
  @Deprecated
  void a(a_2 eventTime, String decoderName, long initializationDurationMs);

  void a(
      a_2 eventTime,
      String decoderName,
      long initializedTimestampMs,
      long initializationDurationMs);

  void a(a_2 eventTime, boolean enabled);

  /**
   * Same parameter types as b(a_2, boolean, int), so only the method name tells them apart; the
   * int here is named playbackState, there reason.
   */
  @Deprecated
  void a(
      a_2 eventTime,
      boolean playWhenReady,
      int playbackState);

  /**
   * The one callback without an event time; events carries the flag set and an event time per
   * flag.
   */
  void a(an player, b_3 events);

  @Deprecated
  void b(a_2 eventTime);

  void b(a_2 eventTime, int value);

  /**
   * Shares its parameter types with a(a_2, int, long, long); only the name, and the first int's
   * name, trackType against totalLoadTimeMs, tell them apart.
   */
  void b(
      a_2 eventTime,
      int trackType,
      long totalBytesLoaded,
      long bitrateEstimate);

  @Deprecated
  void b(a_2 eventTime, int trackType, e_2 decoderCounters);

  void b(a_2 eventTime, e_2 decoderCounters);

  void b(a_2 eventTime, j_2 loadEventInfo, m_2 mediaLoadData);

  @Deprecated
  void b(a_2 eventTime, com.applovin.exoplayer2.v_2 format);

  void b(
      a_2 eventTime,
      com.applovin.exoplayer2.v_2 inputFormat,
      @Nullable com.applovin.exoplayer2.c.h_2 decoderReuseEvaluation);

  void b(a_2 eventTime, Exception error);

  void b(a_2 eventTime, String decoderName);

  @Deprecated
  void b(a_2 eventTime, String decoderName, long initializationDurationMs);

  void b(
      a_2 eventTime,
      String decoderName,
      long initializedTimestampMs,
      long initializationDurationMs);

  void b(a_2 eventTime, boolean enabled);

  void b(a_2 eventTime, boolean playWhenReady, int reason);

  @Deprecated
  void c(a_2 eventTime);

  void c(a_2 eventTime, int value);

  void c(a_2 eventTime, e_2 decoderCounters);

  void c(a_2 eventTime, j_2 loadEventInfo, m_2 mediaLoadData);

  void c(a_2 eventTime, Exception error);

  void c(a_2 eventTime, boolean enabled);

  void d(a_2 eventTime);

  @Deprecated
  void d(a_2 eventTime, int value);

  void d(a_2 eventTime, e_2 decoderCounters);

  void d(a_2 eventTime, Exception error);

  @Deprecated
  void d(a_2 eventTime, boolean enabled);

  void e(a_2 eventTime);

  void e(a_2 eventTime, int value);

  void e(a_2 eventTime, boolean enabled);

  void f(a_2 eventTime);

  void f(a_2 eventTime, int value);

  void g(a_2 eventTime);

  void h(a_2 eventTime);
}
