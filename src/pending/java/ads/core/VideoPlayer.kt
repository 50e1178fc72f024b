/*
 * Plays a video from an open file into a SurfaceView through a MediaPlayer, reporting start and
 * errors to an AdActivityContext. Creating the surface attaches the listeners, loads the file
 * descriptor and prepares asynchronously; the prepared callback attaches the display, and
 * requestPlay posts a start 500 ms later on the shared Handler. About 500 ms after the start, a
 * poll pauses playback once and saves the position, and 1500 ms later requestPlay resumes from
 * that position. The flags isPrepared, isPlaying, isStarted and resumeOnSurface, shared by the
 * callbacks and posted tasks, decide which step each one takes.
 */
package ads.core

import android.media.MediaPlayer
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.annotation.VisibleForTesting
import java.io.FileDescriptor
import java.io.IOException
import java.io.RandomAccessFile

class VideoPlayer(
    var mediaPlayer: MediaPlayer?,
    var surfaceView: SurfaceView?,
    var listener: AdActivityContext?,
    private val handler: Handler
) : SurfaceHolder.Callback {
    private inner class PreparedListener : MediaPlayer.OnPreparedListener {
        override fun onPrepared(mediaPlayer: MediaPlayer) {
            try {
                // Later onPrepared callbacks are ignored until restartPlayback clears the flag, so
                // the display is attached and playback requested once per preparation.
                if (!isPrepared) {
                    isPrepared = true
                    val holder: SurfaceHolder? = surfaceHolder
                    if (holder != null) {
                        mediaPlayer.setDisplay(holder)
                        requestPlay(false)
                    } else {
                        listener?.onVideoError("Missing surface holder")
                    }
                }
            } catch (e: Exception) {
                listener?.onVideoError("prepare error$e")
            }
        }
    }

    private inner class InfoListener : MediaPlayer.OnInfoListener {
        /**
         * Returning false reports every info event as unhandled, and nothing is acted on.
         */
        override fun onInfo(mediaPlayer: MediaPlayer, type: Int, extra: Int): Boolean {
            return false
        }
    }

    private inner class CompletionListener : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            // Clearing isStarted lets a replay go through the one-time pause again.
            isPlaying = false
            isStarted = false
        }
    }

    private inner class ErrorListener : MediaPlayer.OnErrorListener {
        /**
         * Returning false tells MediaPlayer that the error was not handled, so it then calls the
         * completion listener.
         */
        override fun onError(mediaPlayer: MediaPlayer, what: Int, extra: Int): Boolean {
            isPlaying = false
            val localListener: AdActivityContext? = listener
            localListener?.onVideoError("video error: $what")
            return false
        }
    }

    private inner class DelayedStartTask : Runnable {
        override fun run() {
            // Skips the start if a pause or reset happened during the 500 ms delay.
            if (isPrepared && isPlaying) {
                startPlayback()
            }
        }
    }

    private inner class PositionPollTask : Runnable {
        override fun run() {
            try {
                checkAndScheduleStart()
            } catch (e: Exception) {
                listener?.onVideoError(e.toString())
            }
            // Reposts every 500 ms, even after an error, until the one-time pause has happened or
            // playback stops.
            if (isPlaying && !isStarted) {
                handler.postDelayed(this, 500.toLong())
            }
        }
    }

    private inner class ProgressPollTask : Runnable {
        override fun run() {
            // Resumes after the one-time pause: isPlaying is false then, so requestPlay posts the
            // start task, which seeks back to savedPosition.
            requestPlay(false)
        }
    }

    /**
     * Position in milliseconds, captured on pause and sought to on every start; 0 means the
     * beginning.
     */
    private var savedPosition: Int = 0

    /**
     * Set by the poll that does the one-time pause and cleared only on completion, so the pause
     * happens once per run.
     */
    var isStarted: Boolean = false
        private set

    private var isPrepared: Boolean = false
    private var isPlaying: Boolean = false
    private val startTask: DelayedStartTask = DelayedStartTask()
    private val progressPollTask: ProgressPollTask = ProgressPollTask()
    private val positionPollTask: PositionPollTask = PositionPollTask()
    private var assetFile: RandomAccessFile? = null
    /**
     * Read from surfaceView once at construction; PreparedListener uses this holder, not the one
     * passed to surfaceCreated.
     */
    private var surfaceHolder: SurfaceHolder? = surfaceView?.getHolder()
    /**
     * When true, a new surface only reattaches the display and requests play, instead of loading
     * and preparing again.
     */
    private var resumeOnSurface: Boolean = false
    /**
     * Read from assetFile on the first pause only; stays 0 when no file is set.
     */
    private var assetLength: Long = 0
    private var aspectRatio: Float = 0.01f
    private var unusedTimestamp: Long = 0

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    fun checkAndScheduleStart() {
        if (isStarted || !isPlaying) {
            return
        }

        if (assetLength == 0L) {
            val file: RandomAccessFile? = assetFile
            assetLength = if (file != null) file.length() else 0
        }

        // Setting isStarted before pausing stops PositionPollTask from reposting itself.
        isStarted = true
        pausePlayback()

        // ProgressPollTask resumes playback 1500 ms after this pause.
        handler.postDelayed(progressPollTask, 1500)
    }

    /**
     * Fits the video inside maxWidth by maxHeight, keeping its aspect ratio and centring it. For
     * example, a 1920x1080 video in 1080x1920 gives wRatio 0.5625 and hRatio about 1.78, so the
     * width stays 1080 and the height becomes 1080 / 1.78 = 607.
     */
    fun layoutVideo(maxWidth: Int, maxHeight: Int) {
        val mp: MediaPlayer = mediaPlayer ?: return
        val videoWidth: Float = mp.videoWidth.toFloat()
        val videoHeight: Float = mediaPlayer?.videoHeight?.toFloat() ?: 1.0f
        val width: Float = maxWidth.toFloat()
        val height: Float = maxHeight.toFloat()
        val wRatio: Float = width / videoWidth
        val hRatio: Float = height / videoHeight
        val newAspect: Float = videoWidth / videoHeight
        // The cast requires the surface view's layout params to be FrameLayout params or null.
        val params = surfaceView?.getLayoutParams() as FrameLayout.LayoutParams?
        if (params != null) {
            if (wRatio > hRatio) {
                params.width = (height * newAspect).toInt()
                params.height = maxHeight
            } else {
                params.width = maxWidth
                params.height = (width / newAspect).toInt()
            }
            params.gravity = Gravity.CENTER
        }
        surfaceView?.setLayoutParams(params)
    }

    fun requestPlay(retry: Boolean) {
        // Only the change from not playing posts a start, so repeated calls while playing do not
        // stack start tasks.
        if (isPrepared && !isPlaying) {
            handler.postDelayed(startTask, 500)
        }
        isPlaying = true
        // PreparedListener, ProgressPollTask and surfaceCreated all pass false here.
        resumeOnSurface = retry
    }

    fun pausePlayback() {
        // Acts only while prepared and playing, so a second call keeps the first saved position.
        if (isPrepared && isPlaying) {
            // Cancels the pending resume and pause polls so that neither fires after this pause.
            handler.removeCallbacks(progressPollTask)
            handler.removeCallbacks(positionPollTask)
            try {
                mediaPlayer?.pause()
            } catch (e: Exception) {
                listener?.onVideoError(e.toString())
            }
            savedPosition = mediaPlayer?.currentPosition ?: 0
            isPlaying = false
            // Makes a recreated surface resume the prepared player instead of preparing it again.
            resumeOnSurface = true
        }
    }

    // Reports a missing asset to the listener, or logs when no listener is set.
    fun loadDataSource() {
        try {
            val assetFileDescriptor: FileDescriptor? = assetFile?.fd
            // Unit when setDataSource ran, and null when there is no file or no player.
            val dataSourceSet: Unit? =
                if (assetFileDescriptor != null) mediaPlayer?.setDataSource(assetFileDescriptor) else null

            // Falls through to the listener only when no data source was set.
            val result: Unit? = dataSourceSet ?: listener?.onVideoError("Missing video asset")
            if (result == null) {
                AdLog.error(TAG, "MediaPlayer missing callback on error")
            }
        } catch (e: IOException) {
            val localListener: AdActivityContext? = listener
            if (localListener != null) {
                localListener.onVideoError(e.toString())
            } else {
                AdLog.error(TAG, "MediaPlayer missing callback on IOException: $e")
            }
        }
    }

    fun attachListeners() {
        // New listener instances replace any earlier ones on this player.
        mediaPlayer?.setOnPreparedListener(PreparedListener())
        mediaPlayer?.setOnInfoListener(InfoListener())
        mediaPlayer?.setOnCompletionListener(CompletionListener())
        mediaPlayer?.setOnErrorListener(ErrorListener())
    }

    fun startPlayback() {
        try {
            val mp: MediaPlayer? = this.mediaPlayer

            if (mp != null) {
                mp.start()

                // This first poll, 500 ms after the start, triggers the one-time pause.
                handler.postDelayed(positionPollTask, 500)

                val localListener: AdActivityContext? = listener
                localListener?.onVideoStarted()

                // SEEK_CLOSEST, which seeks to the exact saved position, needs API 26; older
                // versions use the plain int overload.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mp.seekTo(this.savedPosition.toLong(), MediaPlayer.SEEK_CLOSEST)
                } else {
                    mp.seekTo(this.savedPosition)
                }
                // Returning here skips the missing-player error below.
                return
            }

            val localListener: AdActivityContext? = listener
            localListener?.onVideoError("Missing media player during startMediaPlayer")
        } catch (e: IllegalStateException) {
            val localListener: AdActivityContext? = listener
            localListener?.onVideoError(e.toString())
        }
    }

    fun restartPlayback() {
        handler.removeCallbacks(progressPollTask)
        // Clearing isPrepared makes the next onPrepared attach the display and request play again.
        isPlaying = false
        isPrepared = false
        // reset returns the player to the idle state, so the data source must be set again before
        // prepareAsync.
        mediaPlayer?.reset()
        loadDataSource()
        mediaPlayer?.prepareAsync()
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The player is already prepared here, so only the new display is attached before play is
        // requested.
        if (resumeOnSurface) {
            mediaPlayer?.setDisplay(holder)
            requestPlay(false)
            return
        }

        try {
            attachListeners()
            loadDataSource()
            // prepareAsync returns at once; PreparedListener later attaches surfaceHolder and
            // requests play.
            mediaPlayer?.prepareAsync()
            mediaPlayer?.setDisplay(holder)
        } catch (e: Exception) {
            AdLog.error(
                    TAG,
                    "SurfaceCreated exception: $e"
            )
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Only the display is detached; the player and the flags stay as they are, so the next
        // surfaceCreated decides how to resume.
        mediaPlayer?.setDisplay(null)
    }

    private companion object {
        const val TAG: String = "AdsMediaPlayer"
    }
}
