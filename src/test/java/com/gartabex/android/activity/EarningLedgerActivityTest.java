package com.gartabex.android.activity;

import androidx.recyclerview.widget.RecyclerView;

import backend.store.StoreLedger;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tptn.TptnSession;

/**
 * The earning ledger lists what the backend recorded for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class EarningLedgerActivityTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        StoreLedger.reset();
        session = new TptnSession("ledgeruser", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
        StoreLedger.reset();
    }

    @Test
    public void listsTheLedgerEntries() {
        String userId = session.app.appComponents.userService.getUser().getUserId();
        StoreLedger.rewardVerified(userId, "rewarded-unit", 1);
        StoreLedger.credit(userId, "PAID", 100);

        EarningLedgerActivity activity = Robolectric.setupActivity(EarningLedgerActivity.class);
        RecyclerView list = activity.findViewById(R.id.ledger_recyclerView);

        TptnSession.await(() -> list.getAdapter().getItemCount() == 2);
        TptnSession.await(() -> AppHost.texts(activity).contains("$101.00"));
    }
}
