package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.AppHost;
import com.gartabex.android.view.MediaProgressBar;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.CallLog;
import com.gartabex.util.ServerClock;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collections;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.account.ContactBlockManager;
import app.calls.CallsFixture;
import app.contacts.ContactManager;
import app.calls.DeleteCallLogsTask;
import backend.MediaEndpoints;
import backend.calls.CallEndpoints;
import backend.contacts.ContactEndpoints;

/** The calls tab of the home screen lists the history, marks it read on the server, and deletes entries. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    private CallsFixture fixture;
    private CallEndpoints.VoiceCall missed;
    private CallEndpoints.VoiceCall outgoing;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
        // The calls happened before the app's now (its clock follows the server's).
        long now = ServerClock.getCurrentTimeMillis();
        missed = fixture.callEndpoints().addCall("bob@app.example", fixture.jid, now - 60000, 0, 0, true, null);
        outgoing = fixture.callEndpoints().addCall(fixture.jid, "carol@app.example", now, 60, 0, false, null);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    private RecyclerView showTab() {
        return fixture.showCallsTab().getView().findViewById(R.id.call_log_list);
    }

    @Test
    public void theTabListsTheCallsMarksThemReadAndDeletesOne() {
        RecyclerView list = showTab();

        CallsFixture.await(() -> list.getAdapter().getItemCount() == 2);
        CallLog newest = fixture.calls.getCallLogs().get(0);
        assertEquals(outgoing.callid, newest.getCallId());
        assertEquals(CallLog.CallType.MISSED, fixture.calls.getCallLogs().get(1).getCallType());
        // Opening the tab marks the unread missed call read, on the server too.
        CallsFixture.await(() -> missed.voiceCallParties[1].read);

        fixture.calls.backgroundExecutor.execute(new DeleteCallLogsTask(fixture.calls, Collections.singletonList(newest)));

        CallsFixture.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(outgoing.voiceCallParties[0].deleted);
    }

    /** Calling back a blocked party from its row offers to unblock it, then places the call. */
    @Test
    public void callingBackABlockedPartyUnblocksItAndCalls() {
        ContactBlockManager blocks = (ContactBlockManager) fixture.app.appComponents.getContactBlockManager();
        ContactMethod bob = ((ContactManager) fixture.app.appComponents.getContactService())
                .getOrCreateContactMethod(null, "bob@app.example", ContactMethod.ContactMethodType.JID, null, null);
        blocks.setContactMethodsBlocked(Collections.singletonList(bob), fixture.app.appComponents.getUserService().getUser().getCurrentPersona(), true);
        CallsFixture.await(() -> blocks.isBlocked(bob));
        CallHistoryFragment tab = fixture.showCallsTab();
        RecyclerView list = tab.getView().findViewById(R.id.call_log_list);
        CallsFixture.await(() -> list.getAdapter().getItemCount() == 2);

        // The missed call from bob is the second row; its call button finds bob blocked and asks.
        // The tab reloads its rows as its sync and marking read come back (later on a loaded
        // machine); one that comes while the finger is down rebinds the row and the tap does
        // nothing, as on a phone: while neither the question came nor a call went out, the user
        // taps the row again.
        DialogFragment[] asked = new DialogFragment[1];
        boolean asks = AppHost.idleUntil(() -> {
            asked[0] = (DialogFragment) tab.getChildFragmentManager()
                    .findFragmentByTag(BaseBlockingFragment.TAG_DIALOG_UNBLOCKING_CONFIRMATION_COMPOSE_SOLO);
            View row = list.getLayoutManager().findViewByPosition(1);
            if (asked[0] == null && fixture.engine().invites.isEmpty() && row != null) {
                AppHost.tap(row.findViewById(R.id.call_history_button_holder));
            }
            return asked[0] != null || !fixture.engine().invites.isEmpty();
        }, 30000) && asked[0] != null;
        // should it not ask: what the screen showed, and which way the tap went
        assertTrue(AppHost.texts(tab.requireActivity()) + ", calls placed: " + fixture.engine().invites.size() + ", bob blocked: " + blocks.isBlocked(bob), asks);
        assertTrue(fixture.engine().invites.isEmpty());

        AppHost.tap(((AlertDialog) asked[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        CallsFixture.await(() -> !fixture.engine().invites.isEmpty());
        assertFalse(blocks.isBlocked(bob));
        assertTrue(fixture.backend.module(ContactEndpoints.class).blockedBy(fixture.jid).isEmpty());
    }

    @Test
    public void aVoicemailRowDownloadsAndPlaysTheMessage() throws Exception {
        // dave's 20 s message, recorded as a WAV so that it plays as long as it lasts
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 20]), new AudioFormat(8000, 8, 1, true, false), 8000 * 20),
                AudioFileFormat.Type.WAVE, message);
        String recording = fixture.backend.module(MediaEndpoints.class).store(message.toByteArray(), "audio/wav");
        fixture.callEndpoints().addCall("dave@app.example", fixture.jid, ServerClock.getCurrentTimeMillis(), 20, 0, false, recording);
        RecyclerView list = showTab();

        // The voicemail row shows its player; the play button shows once the recording is downloaded.
        // The tab reloads its list while it marks the calls read, which rebinds the rows and resets
        // their players, so the row is looked up afresh until its play starts.
        CallsFixture.await(() -> {
            View voicemail = voicemailRow(list);
            if (voicemail == null) {
                return false;
            }
            MediaProgressBar player = voicemail.findViewById(R.id.voicemail_play_mediaSeekbar);
            if (!player.isPlaying()) {
                AppHost.tap(voicemail.findViewById(R.id.audio_media_player_imageView));
            }
            return player.isPlaying();
        });
    }

    /** The voicemail row the call log shows on the screen once its recording is downloaded, or null. */
    private static View voicemailRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.voicemail_play_mediaSeekbar).getVisibility() == View.VISIBLE
                    && row.findViewById(R.id.audio_media_player_imageView).getVisibility() == View.VISIBLE) {
                return row;
            }
        }
        return null;
    }
}
