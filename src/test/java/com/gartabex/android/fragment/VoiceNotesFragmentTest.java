package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoiceNotesFragmentTest {

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /** Sliding away while holding cancels: nothing is handed over. */
    @Test
    public void slidingAwayCancelsTheNote() {
        VoiceNotesFragment voiceNotes = (VoiceNotesFragment) VoiceNotesFragment.getInstance();
        MediaPickerHost conversation = MediaPickerHost.show(voiceNotes, VoiceNotesFragment.TAG);
        View flipper = voiceNotes.getView().findViewById(R.id.voice_notes_viewFlipper);

        touch(flipper, MotionEvent.ACTION_DOWN, 400);
        touch(flipper, MotionEvent.ACTION_MOVE, 200);
        touch(flipper, MotionEvent.ACTION_UP, 200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, conversation.picked.size());
    }
}
