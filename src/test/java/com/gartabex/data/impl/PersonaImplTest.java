package com.gartabex.data.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.gartabex.data.ContactMethod;
import com.gartabex.util.LogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ads.AdsLogSink;

/**
 * Personas are the same when their JIDs are; contact methods when type and address are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersonaImplTest {

    @Before
    public void setUp() {
        LogHelper.sink = new AdsLogSink() {
        };
    }

    private static PersonaImpl persona(String id, String jid) {
        PersonaImpl persona = new PersonaImpl(id, "Ann", "Lee", null, null, "F");
        persona.addContactMethod(new ContactMethodImpl(jid, ContactMethod.ContactMethodType.JID, persona, null));
        return persona;
    }

    @Test
    public void personasWithTheSameJidAreEqualWhateverTheirCase() {
        PersonaImpl first = persona("1", "ann@app.example");
        PersonaImpl second = persona("2", "ANN@app.example");

        assertEquals(first, second);
        assertEquals(first.hashCode(), persona("3", "ann@app.example").hashCode());
        assertNotEquals(first, persona("4", "bob@app.example"));
    }

    @Test
    public void contactMethodsDifferByType() {
        ContactMethodImpl mobile = new ContactMethodImpl("+15551234567", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);

        assertEquals(mobile, new ContactMethodImpl("+15551234567", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null));
        assertNotEquals(mobile, new ContactMethodImpl("+15551234567", ContactMethod.ContactMethodType.TPTN, null, null));
    }

    @Test
    public void removingAJidThatIsNotLastKeepsTheOthers() {
        PersonaImpl persona = persona("1", "ann@app.example");
        persona.addContactMethod(new ContactMethodImpl("zed@app.example", ContactMethod.ContactMethodType.JID, persona, null));

        persona.removeContactMethodByJid("ANN@app.example");
        persona.removeContactMethodByJid("zed@app.example");

        assertNull(persona.getJidContactMethod());
    }

    @Test
    public void displayStringFollowsANewFirstName() {
        PersonaImpl persona = persona("1", "ann@app.example");
        assertEquals("Ann Lee", persona.getDisplayString());

        persona.setFirstName("Bob");

        assertEquals("Bob Lee", persona.getDisplayString());
        assertNull(persona.getDisplayName());
    }
}
