package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.activity.BaseActivity;
import com.gartabex.data.CallLog;
import com.gartabex.util.ServerClock;
import com.lorlavel.textplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import app.calls.CallsFixture;
import app.calls.DeleteCallLogsTask;
import backend.calls.CallEndpoints;

/** Job 4: the calls tab lists the history, marks it read on the server, and deletes entries. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryFragmentTest {

    private CallsFixture fixture;
    private CallEndpoints.VoiceCall missed;
    private CallEndpoints.VoiceCall outgoing;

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

    @Test
    public void theTabListsTheCallsMarksThemReadAndDeletesOne() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CallHistoryFragment tab = CallHistoryFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.call_log_list);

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
}
