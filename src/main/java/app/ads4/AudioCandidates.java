package app.ads4;

import android.media.AudioFormat;

/** The recording settings a voice note tries, in order, until an AudioRecord initializes. */
public final class AudioCandidates {

    public static final int[] AUDIO_FORMATS = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};

    public static final int[] SAMPLE_RATES = {44100, 22050, 16000, 11025, 8000};

    public static final int[] CHANNEL_CONFIGS = {AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO};

    private AudioCandidates() {
    }

    /** The setting found to work. */
    public static final class AudioConfig {
        public final int sampleRate;

        public AudioConfig(int sampleRate) {
            this.sampleRate = sampleRate;
        }
    }
}
