package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static backend.TestBackend.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.activity.RegisterActivity;
import com.gartabex.android.util.PermissionsUtil;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Locale;

import backend.BackendServer;
import backend.TestBackend;

/**
 * The registration form, opened by explicit intent as the landing's sign-up opens it: a valid
 * e-mail and password with the terms agreed pass the reCAPTCHA check, create the account on the
 * backend replacement and sign it in; a bad address keeps the button off, unagreed terms stop the
 * sign-up, and a taken address gets the e-mail-in-use dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
        TestBackend.accounts(server).addAccount("taken@example.com", "secret1");
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    private static RegisterActivity openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void fill(RegisterActivity form, String email, String password) {
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.password)).setText(password);
    }

    @Test
    public void newAccountIsRegisteredAndSignedIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.permissions);
        RegisterActivity form = openForm();
        fill(form, "New.User@Example.com", "secret12");
        ((CheckBox) form.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        assertTrue(form.findViewById(R.id.register_btn).isEnabled());

        AppHost.tap(form.findViewById(R.id.register_btn));

        await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(TestBackend.accounts(server).account("new.user@example.com"));
        assertEquals(TestBackend.accounts(server).account("new.user@example.com").id, hub().getUserService().getUser().getUserId());
    }

    @Test
    public void invalidFormsAreStopped() {
        RegisterActivity form = openForm();
        fill(form, "not-an-address", "secret12");
        assertFalse(form.findViewById(R.id.register_btn).isEnabled());

        fill(form, "other@example.com", "secret12");
        AppHost.tap(form.findViewById(R.id.register_btn));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(form.getString(R.string.error_agree_with_terms_of_use), ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.accounts(server).account("other@example.com"));

        fill(form, "taken@example.com", "secret12");
        ((CheckBox) form.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        AppHost.tap(form.findViewById(R.id.register_btn));
        await(() -> shown(form, "com.gartabex.android.fragment.FRAGMENT_TAG_ERROR_EMAIL_TAKEN_GARTABEX") != null);
    }

    /** On a phone set to Turkish, an address typed with a capital I is registered as typed, in lower case. */
    @Test
    public void anAddressWithACapitalIIsRegisteredOnATurkishPhone() {
        Locale phone = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionsUtil.permissions);
            RegisterActivity form = openForm();
            fill(form, "Irma@Example.com", "secret12");
            ((CheckBox) form.findViewById(R.id.cb_terms_of_use)).setChecked(true);

            AppHost.tap(form.findViewById(R.id.register_btn));

            await(() -> shadowOf(form).peekNextStartedActivity() != null);
            assertNotNull(TestBackend.accounts(server).account("irma@example.com"));
        } finally {
            Locale.setDefault(phone);
        }
    }
}
