package dialer;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import com.gartabex.util.LogHelper;

/**
 * The keypad's local DTMF tones. Screens call reset() when they resume and release the generator
 * under toneGeneratorLock when they pause.
 */
public final class DialFeedback {

    /** How long a key's tone plays, in ms. */
    private static final int TONE_LENGTH_MS = 150;
    /** Relative volume of the tones on the DTMF stream (0-100). */
    private static final int TONE_RELATIVE_VOLUME = 80;

    public final Context context;
    public final Object toneGeneratorLock = new Object();
    public ToneGenerator toneGenerator;
    /** Follows the system setting "dial pad tones". */
    public boolean toneEnabled;

    public DialFeedback(Context context) {
        this.context = context;
    }

    /**
     * Reads the dial pad tone setting and creates the tone generator if it is missing.
     */
    public final void reset() {
        toneEnabled = Settings.System.getInt(context.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        synchronized (toneGeneratorLock) {
            if (toneGenerator == null) {
                try {
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
                } catch (RuntimeException e) {
                    // The audio system may refuse a generator; the keypad then stays silent.
                    LogHelper.logError();
                    toneGenerator = null;
                }
            }
        }
    }

    /**
     * Plays a ToneGenerator tone: TONE_DTMF_0 to TONE_DTMF_9 are 0 to 9, '*' is 10 and '#' is 11.
     * Nothing plays while dial pad tones are off.
     */
    public final void playTone(int tone) {
        if (!toneEnabled) {
            return;
        }
        synchronized (toneGeneratorLock) {
            if (toneGenerator != null) {
                toneGenerator.startTone(tone, TONE_LENGTH_MS);
            }
        }
    }
}
