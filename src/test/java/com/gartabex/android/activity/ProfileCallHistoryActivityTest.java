package com.gartabex.android.activity;

import com.gartabex.android.AppHost;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.gartabex.android.fragment.CallHistoryFragment;
import com.gartabex.util.ServerClock;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calls.CallsFixture;

/** A row of the calls tab opens the history with that party, which lists only its calls. */
@RunWith(RobolectricTestRunner.class)
public class ProfileCallHistoryActivityTest {

    private CallsFixture fixture;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        fixture = new CallsFixture("alice");
        long now = ServerClock.getCurrentTimeMillis();
        fixture.callEndpoints().addCall("bob@app.example", fixture.jid, now - 120000, 30, 0, false, null);
        fixture.callEndpoints().addCall(fixture.jid, "carol@app.example", now - 60000, 60, 0, false, null);
        fixture.callEndpoints().addCall(fixture.jid, "bob@app.example", now, 90, 0.01, false, null);
    }

    @After
    public void tearDown() {
        fixture.close();
    }

    @Test
    public void aRowOpensTheHistoryWithThatParty() {
        CallHistoryFragment tab = fixture.showCallsTab();
        RecyclerView list = tab.getView().findViewById(R.id.call_log_list);
        // the rows show once a frame lays the list out
        CallsFixture.await(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(0) != null);

        // The newest row is the call to bob.
        // the row's call area (a tap there calls back) covers its middle; the row opens the history from its edge
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root_view).performClick();
        Activity screen = AppHost.follow(tab.requireActivity(), 2000);
        assertEquals(ProfileCallHistoryActivity.class, screen.getClass());
        assertEquals("bob@app.example", screen.getIntent().getStringExtra("otherPartyAddress"));
        RecyclerView partyCalls = screen.findViewById(R.id.list);
        CallsFixture.await(() -> partyCalls.getAdapter() != null && partyCalls.getAdapter().getItemCount() == 2);
    }
}
