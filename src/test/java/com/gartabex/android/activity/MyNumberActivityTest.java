package com.gartabex.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tptn.TptnSession.await;

import android.view.View;
import android.widget.TextView;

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
 * The own number shows on the my-number screen, and the way to change it goes once the user has
 * changed numbers as often as remote config allows (nptn_settings_max_nptn_changes_default, 3).
 */
@RunWith(RobolectricTestRunner.class)
public class MyNumberActivityTest {

    private TptnSession session;

    @BeforeClass
    public static void reservePorts() throws Exception {
        TestBackend.reservePorts();
    }

    @Before
    public void setUp() throws Exception {
        session = new TptnSession("mynumberuser", "secret1");
    }

    @After
    public void tearDown() {
        session.close();
    }

    /** Takes a number in the area and waits until the reloaded user holds it. */
    private String allocate(String localeId) {
        String prefix = "+1" + localeId.substring(3);
        session.manager().allocateTptn(localeId, "US");
        await(() -> session.app.appComponents.userService.getUser().getCurrentPersona().hasTptn()
                && session.app.appComponents.userService.getUser().getCurrentPersona().getTptns().get(0).getPhoneNumber().startsWith(prefix));
        return session.app.appComponents.userService.getUser().getCurrentPersona().getTptns().get(0).getPhoneNumber();
    }

    @Test
    public void showsNumberAndStopsChangesAtTheLimit() {
        String number = allocate("US-512");
        MyNumberActivity first = Robolectric.setupActivity(MyNumberActivity.class);
        assertTrue(((TextView) first.findViewById(R.id.label_my_nptn)).getText().toString().replaceAll("\\D", "").endsWith(number.substring(2)));
        assertEquals(View.VISIBLE, first.findViewById(R.id.option_customize).getVisibility());

        allocate("US-415");
        allocate("US-214");
        allocate("US-213");
        MyNumberActivity atLimit = Robolectric.setupActivity(MyNumberActivity.class);
        assertEquals(View.GONE, atLimit.findViewById(R.id.option_customize).getVisibility());
    }
}
