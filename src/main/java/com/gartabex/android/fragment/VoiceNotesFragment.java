/*
 * Records a press-and-hold voice note of up to 60 seconds and hands its file URI to the host. A
 * ViewFlipper shows child 0 idle, 1 recording or 2 cancel; the touch listener switches children on
 * press, release and horizontal drag, and each switch reaches setUpViewForChild.
 * setAudioInformation prepares a MediaRecorder and output path before each press, child 1 starts
 * it, and child 0 stops it, passes the URI to the MediaSelectionListener host if still valid, then
 * prepares the next. Two CountDownTimers run alongside: one shows elapsed time and progress and
 * ends the note at the limit, the other animates the wave from microphone amplitude.
 */
package com.gartabex.android.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.ads4.AudioCandidates;
import app.ads4.MediaUtils;

import com.lorlavel.textplus.R;
import com.gartabex.android.view.WaveDrawable;
import com.gartabex.util.LogHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import listeners.MediaSelectionListener;

public class VoiceNotesFragment extends BaseFragment  {

    public static String TAG = VoiceNotesFragment.class.getSimpleName();

    /**
     * Horizontal drag distance in touch pixels from the press point; at 150 or more the cancel
     * child is shown.
     */
    private static final int CANCEL_TREESHOLD = 150;

    /**
     * 60000 ms: the length of both timers and the progress bar maximum, so progress is measured in
     * milliseconds.
     */
    private static final int MAX_RECORDING_TIME = 60 * 1000;

    private final CountDownTimer countDownTimer;

    private final CountDownTimer countDownAnimation;

    /**
     * Indirection through which the touch handler reaches setUpViewForChild with the index of the
     * newly shown child.
     */
    public interface ChildSelectedListener2{
        void onChildSelected(int position);
    };

    private ChildSelectedListener2 onViewFlipperChildSelected;

    private WaveDrawable waveDrawable;

    public int perviousStatus = MotionEvent.ACTION_UP;
    public float downX = -1;
    private int upViewForChild;
    /**
     * -1 after a drag reaches the cancel threshold, 0 after a drag that stays within it.
     */
    private int recordingResult = -1;
    /**
     * Guards the timers so returning from the cancel child to child 1 does not restart them
     * mid-recording.
     */
    private boolean isCounterRunning = false;
    /**
     * Wall-clock start of the current note, or -1 when none is counting; stopRecording measures
     * the minimum length from it.
     */
    private long startingRecordingTime = -1;
    /**
     * Cleared when no audio configuration is found or prepare fails; nothing in this class sets it
     * back to true.
     */
    private boolean shouldRecord = true;
    private String outputAudioFile;
    private TextView countTimer;
    private Button recordButton;
    private ImageView recordingButton;
    private MediaRecorder mRecorder;
    private ProgressBar progressBar;
    private ViewFlipper viewFlipper;
    private ImageView cancelRecordingButton;

    private MediaSelectionListener parent;

    /**
     * Set when child 1 first claims the prepared recorder, so start is called only once; replaced
     * by a new false flag each time setAudioInformation runs.
     */
    private AtomicBoolean isRecording;

    private AudioCandidates.AudioConfig audioConfig;

    /**
     * Set only by child 1 when recording starts or resumes; child 2, the toast case, a failed
     * stop, the time limit and each release clear it, and a release sends the file only when it is
     * set.
     */
    private boolean isValidRecording = false;

    private final int maxAmplitude = 0;
    private boolean isStarted = false;

    /**
     * The name is MP4_ plus a yyyyMMdd_HHmmss stamp in the default locale, so two files made
     * within the same second get the same name.
     */
    private String createAudioFileName() {
        String audioFileName = "";
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        audioFileName = "MP4_" + timeStamp + ".mp4";
        return audioFileName;
    }




    /**
     * Applies the effects of showing a child: 0 finishes the note, 1 starts or resumes it, and 2
     * switches to the cancel look.
     */
    private void setUpViewForChild(int position){

        LogHelper.logDebug();
        switch (position) {

            case 0:
                // Stop runs before the validity check, so a stop that throws clears
                // isValidRecording and the file is not sent.
                if (isStarted) {
                    stopRecording();
                }
                if (isValidRecording) {
                    String mCurrentMediaUrl = Uri.fromFile(new File(outputAudioFile)).toString();
                    LogHelper.logDebug();
                    parent.onVoiceNoteRecorder(mCurrentMediaUrl);
                    // Both branches reset, which also prepares a new recorder and output path for
                    // the next press.
                    resetCountTimer();
                } else {
                    resetCountTimer();
                }
                isValidRecording = false;


                break;
            case 1:

                // Short-circuit order matters: getAndSet runs only if shouldRecord is set, and
                // startRecording only on the first claim. Dragging back from cancel finds
                // isRecording already true and takes the next branch, which only restores the
                // recording look. If start fails, isRecording is set back to false, so the toast
                // branch runs.
                if (shouldRecord && !isRecording.getAndSet(true) && startRecording()) {
                    LogHelper.logDebug();
                    countTimer = (TextView) viewFlipper.getChildAt(position).findViewById(R.id.record_time_textView);
                    // A red progress tint and a new wave animation on the recording button mark
                    // the recording state.
                    progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#E93E3E"), android.graphics.PorterDuff.Mode.SRC_IN);
                    waveDrawable = new WaveDrawable(getResources().getColor(R.color.black_next_plus_subtitle_color), 300);
                    waveDrawable.setWaveInterpolator(new LinearInterpolator());
                    waveDrawable.startAnimation();
                    recordingButton.setBackgroundDrawable(waveDrawable);
                    if (!isCounterRunning) {
                        isCounterRunning = true;
                        startingRecordingTime = System.currentTimeMillis();
                        countDownTimer.start();
                        countDownAnimation.start();
                    }
                    isValidRecording = true;
                } else if (isRecording.get()) {
                    countTimer = (TextView) viewFlipper.getChildAt(position).findViewById(R.id.record_time_textView);
                    progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#E93E3E"), android.graphics.PorterDuff.Mode.SRC_IN);
                    waveDrawable = new WaveDrawable(getResources().getColor(R.color.black_next_plus_subtitle_color), 300);
                    waveDrawable.setWaveInterpolator(new LinearInterpolator());
                    waveDrawable.startAnimation();
                    recordingButton.setBackgroundDrawable(waveDrawable);
                    if (!isCounterRunning) {
                        isCounterRunning = true;
                        startingRecordingTime = System.currentTimeMillis();
                        countDownTimer.start();
                        countDownAnimation.start();
                    }
                    isValidRecording = true;
                } else {
                    // Reached when shouldRecord is false or the recorder failed to start.
                    Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_record_audio), Toast.LENGTH_SHORT).show();
                    isValidRecording = false;
                }
                break;
            case 2:


                // Cancel child: the timer text moves to the cancel label while the recorder keeps
                // running, and marking the note invalid keeps the later release from sending it.
                countTimer = (TextView) viewFlipper.getChildAt(position).findViewById(R.id.recording_cancel_textView);
                progressBar.getProgressDrawable().setColorFilter(0xFFFF0000, PorterDuff.Mode.SRC_IN);
                waveDrawable = new WaveDrawable(Color.parseColor("#ed6363"), 300);
                waveDrawable.setWaveInterpolator(new LinearInterpolator());
                cancelRecordingButton.setBackgroundDrawable(waveDrawable);
                waveDrawable.startAnimation();
                isValidRecording = false;
                break;
        }

    }

    /**
     * Leaves the fragment ready for the next press: without setAudioInformation the recorder
     * released by stopRecording would stay null and startRecording would return false.
     */
    private void resetCountTimer() {
        countDownTimer.cancel();
        countDownAnimation.cancel();
        startingRecordingTime = -1;
        isCounterRunning = false;
        progressBar.setProgress(0);
        setAudioInformation();
    }

    private void setAudioInformation() {

        // A new path each time, so each note writes its own file.
        outputAudioFile = MediaUtils.getFileUri(getActivity(), createAudioFileName(), "Audio").getPath();
        isRecording = new AtomicBoolean(false);
        LogHelper.logDebug();

        audioConfig = getAudioConfig();

        // Without a working configuration no recorder is built here and recording is disabled, so
        // child 1 only shows the toast.
        if (audioConfig == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.unable_to_record_audio), Toast.LENGTH_SHORT).show();
            shouldRecord = false;
        } else {
            setDataSourceMediaRecorder();
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                LogHelper.logInfo();
                mRecorder.release();
                mRecorder = null;
                new File(outputAudioFile).delete();
                shouldRecord = false;
            }
        }
    }


    /**
     * Call order follows MediaRecorder's state rules: source before output format, format before
     * encoder; prepare must come after all of them.
     */
    private void setDataSourceMediaRecorder() {
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setOutputFile(outputAudioFile);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Only the sample rate found by getAudioConfig is used; the AAC encoder and MPEG-4
        // container are fixed.
        mRecorder.setAudioSamplingRate(audioConfig.sampleRate);
    }


    private void setListeners() {
        viewFlipper.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                LogHelper.logDebug();
                synchronized (this) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            // A press only starts a note from the idle child.
                            if (viewFlipper.getDisplayedChild() == 0) {
                                viewFlipper.setDisplayedChild(1);
                                onViewFlipperChildSelected.onChildSelected(1);
                            }
                            break;

                        case MotionEvent.ACTION_UP:

                            int tmpRecResult = recordingResult;
                            // Release always returns to child 0, whichever child was showing, and
                            // that call decides whether the note is sent.
                            viewFlipper.setDisplayedChild(0);
                            onViewFlipperChildSelected.onChildSelected(0);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // detect which side the user has moved them finger and to which child they should be going to
                            float upX = event.getX();
                            // Only horizontal distance counts, in either direction: pressed at
                            // x=400, moving to 240 gives 160 and shows the cancel child; moving
                            // back to 300 gives 100 and returns to child 1.
                            float deltaX = Math.abs(downX - upX);
                            if (deltaX >= CANCEL_TREESHOLD) {
                                LogHelper.logDebug();
                                if (viewFlipper.getDisplayedChild() == 1) {
                                    viewFlipper.setDisplayedChild(2);
                                    onViewFlipperChildSelected.onChildSelected(2);
                                }
                                recordingResult = -1;
                            } else {
                                LogHelper.logDebug();
                                if (viewFlipper.getDisplayedChild() == 2) {
                                    viewFlipper.setDisplayedChild(1);
                                    onViewFlipperChildSelected.onChildSelected(1);
                                }
                                recordingResult = 0;

                            }

                            break;
                    }

                    perviousStatus = event.getActionMasked();

                    // Returning true claims the whole gesture, so the flipper keeps receiving MOVE
                    // and UP events after DOWN.
                    return true;

                }
            }
        });

        onViewFlipperChildSelected = new ChildSelectedListener2() {
            @Override
            public void onChildSelected(int position) {
                setUpViewForChild(position);
            }
        };

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is preferred over the parent fragment; if neither implements
        // MediaSelectionListener attach fails at once, so parent is non-null for later callbacks.
        if (getActivity() instanceof MediaSelectionListener) {
            // try to retrieve the Activity's MultiMediaMenuInterface
            parent = (MediaSelectionListener) getActivity();
        } else if (getParentFragment() instanceof MediaSelectionListener) {
            parent = (MediaSelectionListener) getParentFragment();
        } else {
            throw new ClassCastException("The parent activity/fragment has to implement the MultiMediaMenuInterface");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voice_notes, container, false);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.voice_notes_viewFlipper);
        viewFlipper.setAutoStart(false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        progressBar.setMax(MAX_RECORDING_TIME);

        recordButton = (Button) view.findViewById(R.id.record_buttons);


        recordingButton = (ImageView) view.findViewById(R.id.recording_button);
        cancelRecordingButton = (ImageView) view.findViewById(R.id.recording_cancel_button);


        // The first recorder is prepared before any touch can reach the listeners.
        setAudioInformation();
        setListeners();
        return view;
    }

    // Probes format, sample rate and channel combinations until an AudioRecord initializes
    private AudioCandidates.AudioConfig getAudioConfig() {
        boolean res = false;
        AudioCandidates.AudioConfig candidate = null;
        // Up to 2 formats, 5 rates and 2 channel configs, 20 tries in all, stopping at the first
        // that initializes; the loops read only that many entries of each AudioCandidates array.
        for (int i = 0; !res && i < 2; i++) {
            int format = AudioCandidates.AUDIO_FORMATS[i];
            for (int j = 0; !res && j < 5; j++) {
                int sampleRate = AudioCandidates.SAMPLE_RATES[j];
                for (int k = 0; !res && k < 2; k++) {
                    int chConfig = AudioCandidates.CHANNEL_CONFIGS[k];
                    LogHelper.logDebug();
                    // An unsupported combination is skipped, but a generic ERROR ends the whole
                    // probe with null.
                    int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, chConfig, format);
                    LogHelper.logDebug();

                    // Test ERROR_BAD_VALUE
                    if (AudioRecord.ERROR_BAD_VALUE == minBufferSize) {
                        continue;
                    }
                    // Test ERROR
                    if (AudioRecord.ERROR == minBufferSize) {
                        LogHelper.logInfo();
                        return null;
                    }
                    int bufferSize = 2 * minBufferSize;
                    try {
                        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, chConfig, format, bufferSize);

                        // Check if we can instantiate and have a success
                        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                            res = true;
                            // Only the sample rate is kept; the format and channel config that
                            // worked are dropped.
                            candidate = new AudioCandidates.AudioConfig(sampleRate);
                        }
                        // The test recorder is released whether or not it initialized.
                        recorder.release();
                    } catch (IllegalArgumentException e) {
                        // A constructor rejection is logged and the next combination is tried.
                        LogHelper.logInfo();
                    }
                }
            }
        }
        if (res) {
            LogHelper.logDebug();
        } else {
            LogHelper.logInfo();
        }

        return candidate;
    }


    private final int minAmplitude = Integer.MAX_VALUE;

    /**
     * Returns false with no recorder, as after a failed prepare or after a stop with no reset yet.
     */
    private boolean startRecording() {
        if (mRecorder != null) {
            try {
                mRecorder.start();
            } catch (Exception e) {
                LogHelper.logInfo();
                // On a failed start the recorder is reset, the claim on isRecording undone and the
                // partial file deleted; isStarted stays unchanged.
                if(mRecorder != null) {
                    mRecorder.reset();
                }
                isRecording.set(false);
                new File(outputAudioFile).delete();
                return false;
            }
        } else {
            return false;
        }
        isStarted = true;
        return true;

    }

    private void stopRecording() {
        synchronized (this) {
            LogHelper.logDebug();
            // Notes under 700 ms wait 300 ms before stopping: released at 500 ms, the stop comes
            // at about 800 ms. With startingRecordingTime at -1 the elapsed value is huge and the
            // wait is skipped.
            long elapsed = System.currentTimeMillis() - startingRecordingTime;
            if (elapsed < 700) {
                synchronized (this) {
                    try {
                        wait(300);
                    } catch (InterruptedException e) {
                        LogHelper.logError();
                    }
                }
            }
            // The recorder is stopped and released; a failed stop marks the recording invalid.
            // Afterwards mRecorder is null, so startRecording returns false until a new recorder is prepared.
            if (mRecorder != null) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    LogHelper.logError();
                    isValidRecording = false;
                }
                mRecorder.release();
                mRecorder = null;
            }
            // Only the text timer is cancelled here; the animation timer keeps ticking but skips
            // its work once mRecorder is null.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    {
        isStarted = false;

        countDownTimer = new CountDownTimer(MAX_RECORDING_TIME, 300) {
            public void onTick(long millisUntilFinished) {
                LogHelper.logDebug();
                // Elapsed time from remaining time: with 45000 ms left, progress is 15000, shown
                // as 00:15 and filling a quarter of the bar.
                long progress = MAX_RECORDING_TIME - millisUntilFinished;
                String timerTxt = DateUtils.formatElapsedTime(progress / 1000);
                if (countTimer != null) {
                    countTimer.setText(timerTxt);
                }
                progressBar.setProgress((int) (MAX_RECORDING_TIME - millisUntilFinished));

            }

            public void onFinish() {
                String timerTxt = DateUtils.formatElapsedTime(MAX_RECORDING_TIME / 1000);
                if (countTimer != null) {
                    countTimer.setText(timerTxt);
                }
                progressBar.setProgress(MAX_RECORDING_TIME);
                // At the 60 s limit the note is stopped and sent; clearing isValidRecording
                // afterwards keeps the later release to child 0 from sending the same file again.
                stopRecording();

                String mCurrentMediaUrl = Uri.fromFile(new File(outputAudioFile)).toString();
                LogHelper.logDebug();
                parent.onVoiceNoteRecorder(mCurrentMediaUrl);
                isValidRecording = false;
            }
        };

        countDownAnimation = new CountDownTimer(MAX_RECORDING_TIME, 400) {
            public void onTick(long millisUntilFinished) {
                if (mRecorder != null) {
                    // getMaxAmplitude returns the peak since the previous call, so each 400 ms
                    // tick sees the peak of the last interval; a peak of 3200 becomes 320 for the
                    // wave.
                    int ratio = mRecorder.getMaxAmplitude();
                    double amp = 20 * Math.log10((double) maxAmplitude / minAmplitude);
                    LogHelper.logDebug();
                    LogHelper.logDebug();
                    if (waveDrawable != null) {

                        waveDrawable.startAnimation(ratio / 10);
                    }
                }
            }

            public void onFinish() {
            }
        };


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A recording that is still counting or valid, or a prepared recorder, is stopped and
        // released before the fragment goes away.
        if (isCounterRunning || isValidRecording || mRecorder != null) {
            // stopRecording leaves the output file in place and does not notify the host.
            stopRecording();
        }
    }


    public static Fragment getInstance() {
        return new VoiceNotesFragment();
    }



}
