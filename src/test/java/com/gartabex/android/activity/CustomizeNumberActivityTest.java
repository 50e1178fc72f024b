package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tptn.TptnSession.await;
import static com.gartabex.android.AppHost.idleUntil;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.gartabex.android.AppHost;
import com.gartabex.android.fragment.CustomizeNumberFragment;
import com.ipqualityscore.FraudEngine.MobileTracker;
import com.lorlavel.textplus.R;

import org.junit.After;
import backend.TestBackend;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tptn.TptnSession;

/**
 * Getting an own number on the customize-number screen: the state and area come from the backend
 * replacement, the device passes the fraud gate, the reCAPTCHA page hands back its token, and the
 * number is allocated; a device over the fraud threshold gets no number.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeNumberActivityTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("customizeuser", "secret1");
        // a verified e-mail, so the screen does not ask to verify first
        session.accounts.addVerified(session.accounts.account("customizeuser"), "customizeuser@mail.example", "EMAIL");
        session.app.appComponents.userService.fetchUser(null);
        await(() -> !session.app.appComponents.userService.getUser().getVerifications().isEmpty());
    }

    @After
    public void tearDown() {
        MobileTracker.deviceFraudScore = 0;
        session.close();
    }

    private CustomizeNumberFragment open() {
        CustomizeNumberActivity activity = Robolectric.setupActivity(CustomizeNumberActivity.class);
        CustomizeNumberFragment fragment = (CustomizeNumberFragment) activity.getSupportFragmentManager().findFragmentByTag(CustomizeNumberFragment.TAG);
        View view = fragment.getView();
        pick(view, R.id.spinner_state, "Texas");
        pick(view, R.id.spinner_area, "512 Austin");
        return fragment;
    }

    /** Opens a picker once its entries have loaded and chooses the entry, as the user does. */
    private static void pick(View screen, int spinner, String entry) {
        int[] at = {-1};
        await(() -> {
            if (ShadowDialog.getLatestDialog() != null) {
                ShadowDialog.getLatestDialog().dismiss();
            }
            AppHost.tap(screen.findViewById(spinner));
            ListView shown = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.item_listview);
            for (int i = 0; shown != null && i < shown.getAdapter().getCount(); i++) {
                if (entry.equals(shown.getAdapter().getItem(i))) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // the user scrolls the list to the entry and taps it
        ListView list = dialog.findViewById(R.id.item_listview);
        list.smoothScrollToPosition(at[0]);
        assertTrue(idleUntil(() -> list.getFirstVisiblePosition() <= at[0] && at[0] <= list.getLastVisiblePosition(), 10000));
        AppHost.tap(list.getChildAt(at[0] - list.getFirstVisiblePosition()));
        AppHost.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void getsNumberAfterFraudGateAndRecaptcha() {
        CustomizeNumberFragment fragment = open();
        AppHost.tap(fragment.getView().findViewById(R.id.btn_get_number));

        Fragment[] recaptcha = new Fragment[1];
        assertTrue(idleUntil(() -> (recaptcha[0] = fragment.getChildFragmentManager().findFragmentByTag(CustomizeNumberFragment.TAG_DIALOG_RECAPTCHA)) != null, 10000));
        Dialog page = ((DialogFragment) recaptcha[0]).getDialog();
        WebView web = findWebView(page.getWindow().getDecorView());
        String callback = session.app.appComponents.getRemoteConfigService().getRecaptchaCallbackUrl();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback + "?token=solved-captcha");

        assertTrue(idleUntil(() -> session.app.appComponents.userService.getUser().getCurrentPersona().hasTptn(), 10000));
        assertTrue(session.app.appComponents.userService.getUser().getCurrentPersona().getPhoneNumber().startsWith("+1512"));
        assertEquals("solved-captcha", session.app.appComponents.getTptnManager().getRecaptchaToken());
    }

    @Test
    public void deviceOverFraudThresholdGetsNoNumber() {
        MobileTracker.deviceFraudScore = 99;
        CustomizeNumberFragment fragment = open();
        AppHost.tap(fragment.getView().findViewById(R.id.btn_get_number));
        assertTrue(idleUntil(() -> !fragment.getView().findViewById(R.id.btn_get_number).isEnabled(), 10000));
        idleUntil(() -> false, 1500);
        assertFalse(session.app.appComponents.userService.getUser().getCurrentPersona().hasTptn());
        assertEquals(null, fragment.getChildFragmentManager().findFragmentByTag(CustomizeNumberFragment.TAG_DIALOG_RECAPTCHA));
    }
}
