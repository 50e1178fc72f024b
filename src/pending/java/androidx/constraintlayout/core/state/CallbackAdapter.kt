/*
 * CallbackAdapter is one callback object that implements many unrelated listener, predicate,
 * consumer and mapper interfaces; each override casts the stored target to the type its call site
 * expects and either forwards to a static helper or does the work itself. The methods share no
 * mutable state and need no call order; only target and kind carry context. The kind field picks
 * the branch inside test and apply, while every other override ignores it. A target or argument of
 * the wrong type for the method being invoked fails with ClassCastException at the cast.
 */
package androidx.constraintlayout.core.state

import android.graphics.RectF
import android.widget.TextView
import auth.InstallationToken
import callbacks.ValueConsumer
import callbacks.ValuePredicate
import campaigns.CampaignFileCache
import campaigns.CampaignStream
import com.applovin.exoplayer2.l.p_2
import com.chartboost.sdk.impl.a1_2
import com.zalnomex.core.GfyCoreInitializationBuilder
import com.zalnomex.core.GfyCoreInitializer
import com.zalnomex.core.authentication.UserAccountManager
import com.zalnomex.core.authentication.UserAccountManagerAsyncWrapper
import com.zalnomex.core.downloading.FeedManagerImpl
import com.zalnomex.core.gfycatapi.pojo.Zalnomex
import com.zalnomex.picker.ZalnomexPickerFragment
import com.zalnomex.webp.ZalnomexWebpFrameSequenceSource
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.internal.firebase.inappmessaging.v1.CampaignProto.ThickContent
import com.gartabex.android.adapter.ConversationAdapter
import com.gartabex.android.camera.CameraActivity
import com.gartabex.android.camera.CameraPreviewDialogFragment
import com.gartabex.android.video.VideoTrimView.PlaybackLoopRunnable
import com.gartabex.data.Message
import com.gartabex.util.LogHelper
import functions.ResultMapper
import functions.ResultPredicate
import geometry.ShapeRects
import responses.CampaignsResponse
import shapes.CornerMeasure
import shapes.RelativeCorner
import streams.CompletionEmitter
import streams.CompletionSource
import streams.EmitterSource
import streams.RxEmitter
import time.Clock
import java.io.File
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.min

/**
 * Shared callback object; [kind] selects the behaviour of the methods that serve several call sites.
 */
class CallbackAdapter(

    val target: Any,
    val kind: Int
) : Interpolator, p_2.a_2, OnSuccessListener<Any?>, CompletionSource, EmitterSource,
    com.google.android.material.shape.a_2.b_2, ResultPredicate, OnCompleteListener<Any?>,
    SuccessContinuation<Any?, Any?>, ValuePredicate, ValueConsumer, ResultMapper {

    /**
     * Delegates to Transition.f, passing the target string along with the input fraction.
     */
    override fun getInterpolation(p0: Float) = Transition.f(target as String,p0)

    /**
     * Already-relative corners are returned as the same object; any other corner is rescaled
     * against the target rect. For a 200 by 100 rect with an absolute corner of 20, the result is
     * a relative corner of 20 / 100 = 0.2.
     */
    override fun b(p0: CornerMeasure): CornerMeasure {
        val rect = target as RectF
        val sharedRect = ShapeRects.temp
        return if (p0 is RelativeCorner) {
            val v = p0 as RelativeCorner; v
        } else {
            // Converts the absolute corner size into a fraction of the shorter side.
            val v = RelativeCorner(p0.measure(rect) / min(rect.width(), rect.height()))
            v
        }
    }

    override fun subscribe(p0: CompletionEmitter) = GfyCoreInitializer.d(target as GfyCoreInitializationBuilder, p0)

    /**
     * A null result leaves the target's f and g untouched, so earlier values survive.
     */
    override fun onSuccess(resultAppSetIdInfo : Any?): Unit {
        val target_ = target as a1_2
        val info = resultAppSetIdInfo as AppSetIdInfo?

        if (info != null) {
            target_.f.set(info.id)
            target_.g.set(info.scope)
        }
    }

    override fun subscribe(p0: RxEmitter) = FeedManagerImpl.b(target as FeedManagerImpl, p0)

    /**
     * Kind 8 checks whether a campaign cache is still usable, kind 9 checks a campaign's time
     * window, kind 12 checks a message against a text view, and any other kind checks a camera
     * preview dialog.
     */
    override fun test(p0: Any): Boolean {
        when (kind) {
            8 -> {
                val cacheClient : CampaignFileCache = target as CampaignFileCache
                val response : CampaignsResponse = p0 as CampaignsResponse
                var cacheValid = true
                val expiration : Long = response.expirationTimestamp()
                var now : Long = cacheClient.clock.now()
                val file = File(cacheClient.application.applicationContext.filesDir, "fiam_eligible_campaigns_cache_file")
                // A nonzero expiration is the only deciding factor: if now is equal to or after
                // it, the check returns false.
                if (expiration != 0L) {
                    if (now < expiration) {
                        return cacheValid
                    }
                } else {
                    // Without an expiration timestamp the cache file is trusted for one day.
                    if (!file.exists()) {
                        return cacheValid
                    }
                    // For example, a file last modified at 1,000 ms stays valid until now reaches
                    // 1,000 + 86,400,000 ms.
                    if (now < file.lastModified() + TimeUnit.DAYS.toMillis(1L)) {
                        return cacheValid
                    }
                }
                return false
            }
            9 -> {
                val stream: CampaignStream = target as CampaignStream
                val content: ThickContent = p0 as ThickContent
                // Test-device mode accepts every campaign, whatever its schedule.
                if (stream.testDeviceState.enabled) {
                    return true
                }
                val clock: Clock = stream.clock
                val start: Long
                val end: Long
                // Start and end come from whichever payload the content carries; content with any
                // other payload case is rejected.
                if (content.C() == ThickContent.PayloadCase.VANILLA_PAYLOAD) {
                    start = content.F().B()
                    end = content.F().y()
                } else if (content.C() == ThickContent.PayloadCase.EXPERIMENTAL_PAYLOAD) {
                    start = content.A().B()
                    end = content.A().y()
                } else {
                    return false
                }
                val now = clock.now()
                // Both bounds are exclusive, so a now equal to start or end fails.
                return now > start && now < end
            }
            12 -> {
                return ConversationAdapter.isMessageTextView(target as Message, p0 as TextView)
            }
                else ->{
                    return CameraActivity.matchesPreviewDialog(target as CameraActivity, p0 as CameraPreviewDialogFragment)
                }
           }
        }

    /**
     * Loops playback by seeking back to startMs once the player position passes endMs.
     */
    override fun accept(p0: Any) {
        val d = target as PlaybackLoopRunnable

        try { if(d.outer.mediaPlayer.getCurrentPosition() > d.outer.endMs) {
            d.outer.seekToObservable.accept(d.outer.startMs.toInt())
                  }
        } catch (e: IllegalStateException) {
                val endMs = d.outer.endMs
            LogHelper.logInfo()
            e.printStackTrace() }

    }

  /**
   * Cancels the scheduled future without interrupting it, whatever the task's outcome.
   */
  override fun onComplete(p0: Task<Any?>){

        (target as ScheduledFuture<*>).cancel(false)
  }

    /**
     * Adds the installation token as an auth header on the connection and returns an
     * already-completed task with a null result.
     */
    override fun then(p0: Any?): Task<Any?> {
        val target = target as HttpURLConnection

        val tokenResult = p0 as InstallationToken

        val codes = com.google.firebase.remoteconfig.internal.d_2.p
        target.setRequestProperty("X-Goog-Firebase-Installations-Auth", tokenResult.getToken());

        return Tasks.forResult(null);
    }

    override fun invoke(p0: Any){
        com.applovin.exoplayer2.a.a_2.q(target as com.applovin.exoplayer2.a.b_2.a_2, p0 as com.applovin.exoplayer2.a.b_2)
    }

    /**
     * Kind 0 and kind 1 each forward to their own static helper; every other kind decodes the byte
     * array through the frame-sequence source.
     */
    override fun apply(p0: Any): Any {
        return when (kind) {
            0 -> UserAccountManagerAsyncWrapper.h(target as InputStream , p0 as UserAccountManager)

    1 -> ZalnomexPickerFragment.c(target as Zalnomex, p0 as FeedManagerImpl)

        else -> ZalnomexWebpFrameSequenceSource.d(
            target as ZalnomexWebpFrameSequenceSource, p0 as ByteArray
        )

            }
        }
    }
