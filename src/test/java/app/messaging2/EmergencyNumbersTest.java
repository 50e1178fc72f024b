package app.messaging2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import app.network.ServiceUrlBuilder;

/**
 * The compose screens refuse a recipient that is an emergency number; the check sees the number
 * also when it comes as an address on the SMS domain.
 */
public class EmergencyNumbersTest {

    private final String savedDomain = ServiceUrlBuilder.smsDomain;

    @After
    public void tearDown() {
        ServiceUrlBuilder.smsDomain = savedDomain;
    }

    @Test
    public void emergencyNumberIsFoundAlsoOnTheSmsDomain() {
        ServiceUrlBuilder.smsDomain = "sms.textapp-mail.example";

        assertTrue(EmergencyNumbers.INSTANCE.isEmergencyNumber("911"));
        assertTrue(EmergencyNumbers.INSTANCE.isEmergencyNumber("112@sms.textapp-mail.example"));
        assertFalse(EmergencyNumbers.INSTANCE.isEmergencyNumber("15551234911@sms.textapp-mail.example"));
        assertFalse(EmergencyNumbers.INSTANCE.isEmergencyNumber(""));
    }
}
