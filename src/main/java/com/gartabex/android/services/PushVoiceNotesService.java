/*
 * Plays a voice note from a URI passed in the intent. When a voicemail call id comes with it, the
 * method also queues an UpdateCallTask on the call manager's background executor. onHandleIntent
 * runs on the IntentService worker thread. It shows a toast when music volume is zero, prepares a
 * MediaPlayer synchronously, starts playback, and then reads the call id. Playback goes on after
 * onHandleIntent returns, and the completion listener releases the player and calls stopSelf.
 */
package com.gartabex.android.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import app.calls.UpdateCallTask;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.data.Persona;
import com.gartabex.util.LogHelper;

import java.io.IOException;

import app.calls.CallManager;
import app.core.ClientSessionManager;

public class PushVoiceNotesService extends IntentService {

    public PushVoiceNotesService() {
        super("PushVoiceNotesService");
        LogHelper.logDebug();
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        LogHelper.logDebug();

        // Without the path extra the intent is ignored entirely, including any voicemail call id.
        if (intent.hasExtra("com.gartabex.android.BUNDLE_INTENT_PATH")) {
            final String path = intent.getStringExtra("com.gartabex.android.BUNDLE_INTENT_PATH");
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            // At zero volume the toast only warns the user; playback still starts.
            if (currentVolume == 0) {
                Toast toast = Toast.makeText(this, getResources().getString(R.string.voice_notes_low_volume), Toast.LENGTH_SHORT);
                toast.show();
            }

            LogHelper.logDebug();

            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // setDataSource and prepare can throw IOException. prepare blocks until the player
                // is ready, which is acceptable on this worker thread.
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(path));
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer arg0) {
                        // The finished player is released here, since nothing else keeps a
                        // reference to it after onHandleIntent returns.
                        arg0.release();
                        stopSelf();
                    }
                });
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            } catch (IOException e) {
                // On failure the player is released at once, and the call id handling below still
                // runs.
                LogHelper.logError();
                mediaPlayer.release();
            }

            ClientSessionManager appComponents = ((GartaBexApplication) getApplication())
                    .appComponents;
            // getExtras cannot be null here, because hasExtra returned true for the path key
            // above.
            if (intent.getExtras().containsKey("com.gartabex.android.VOICEMAIL_CALL_ID")) {
                LogHelper.logDebug();
                String callId = intent.getExtras().getString(
                        "com.gartabex.android.VOICEMAIL_CALL_ID");
                if (!TextUtils.isEmpty(callId)) {
                    LogHelper.logDebug();
                    CallManager callingService = appComponents.callingService;
                    Persona currentPersona = appComponents.userService.currentUser.getCurrentPersona();
                    // UpdateCallTask runs on the call manager's executor, so this method does not
                    // wait for it.
                    callingService.backgroundExecutor.execute(new UpdateCallTask(callingService, callId, currentPersona));
                }
            }
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to IntentService, which queues the intent for onHandleIntent and returns its
        // own restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
}
