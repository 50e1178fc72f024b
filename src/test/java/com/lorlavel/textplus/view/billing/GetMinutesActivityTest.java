package com.lorlavel.textplus.view.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.App;
import com.lorlavel.textplus.OlderAppSignIn;
import com.tapjoy.TapjoyConnect;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountEndpoints;

/**
 * The older app's get-minutes screen offers to earn or buy minutes: buying opens the purchase
 * screen, earning opens the offer wall for the member; either closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GetMinutesActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    private static GetMinutesActivity open(String user) throws Exception {
        AppHost.backend.module(AccountEndpoints.class).addAccount(user, "secret1");
        App app = OlderAppSignIn.signIn(user, "secret1");
        GetMinutesActivity screen = (GetMinutesActivity) AppHost.show(new Intent(app, app.getGetMinutesActivityClass()));
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(choice.isShowing());
        assertEquals("Get minutes", shadowOf(choice).getTitle().toString());
        return screen;
    }

    private static void choose(GetMinutesActivity screen, int button) {
        AppHost.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(button));
        AppHost.idleMoment();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyingOpensThePurchaseScreen() throws Exception {
        GetMinutesActivity screen = open("dina24");
        choose(screen, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(PurchaseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void earningOpensTheOfferWallForTheMember() throws Exception {
        GetMinutesActivity screen = open("emil24");
        choose(screen, DialogInterface.BUTTON_POSITIVE);

        assertEquals(AppHost.backend.module(AccountEndpoints.class).account("emil24").id, TapjoyConnect.getTapjoyConnectInstance().getUserID());
    }
}
