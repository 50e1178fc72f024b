package app.call;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.gartabex.util.LogHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Rings and vibrates for an incoming call. CallAudioManager stops both.
 */
public final class RingerController {

    public final Context context;
    public MediaPlayer mediaPlayer;
    public final AtomicBoolean mediaPlaying = new AtomicBoolean(false);
    public final Vibrator vibrator;
    public final AtomicBoolean vibrating = new AtomicBoolean(false);
    /**
     * The ringtone picked in the settings; null means the device's default ringtone.
     */
    public Uri ringtoneUri;

    public RingerController(Context context) {
        this.context = context;
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final boolean isRinging() {
        return mediaPlaying.get() || vibrating.get();
    }

    public final boolean canVibrate() {
        return vibrator != null && vibrator.hasVibrator();
    }

    public final synchronized void startVibration() {
        if (canVibrate() && !vibrating.get()) {
            // Vibrate 1 s, pause 1 s, repeated from the start until cancelled.
            vibrator.vibrate(new long[] {0L, 1000L, 1000L}, 0);
            vibrating.set(true);
        }
    }

    public final synchronized void startRingtone() {
        if (mediaPlaying.get()) {
            return;
        }
        Uri uri = ringtoneUri != null ? ringtoneUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            player.setDataSource(context, uri);
            player.setLooping(true);
            player.prepare();
            player.start();
            mediaPlayer = player;
            mediaPlaying.set(true);
        } catch (Exception e) {
            if (player != null) {
                player.release();
            }
            LogHelper.logError();
        }
    }
}
