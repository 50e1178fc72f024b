package app.messaging2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.gartabex.android.AppHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The compose screens refuse a recipient that is an emergency number; the check sees the number
 * also when it comes as an address on the SMS domain, which the app takes from its backend setting
 * when it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyNumbersTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppHost.startBackend();
    }

    @Test
    public void emergencyNumberIsFoundAlsoOnTheSmsDomain() {
        String domain = Uri.parse(AppHost.backend.baseUrl()).getHost();

        assertTrue(EmergencyNumbers.INSTANCE.isEmergencyNumber("911"));
        assertTrue(EmergencyNumbers.INSTANCE.isEmergencyNumber("112@" + domain));
        assertFalse(EmergencyNumbers.INSTANCE.isEmergencyNumber("15551234911@" + domain));
        assertFalse(EmergencyNumbers.INSTANCE.isEmergencyNumber(""));
    }
}
