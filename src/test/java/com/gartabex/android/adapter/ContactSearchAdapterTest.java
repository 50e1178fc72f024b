package com.gartabex.android.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.TestBackend;
import com.gartabex.android.AppHost;
import com.gartabex.data.Contact;
import com.gartabex.data.impl.ContactImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Searching contacts: the search screen's list keeps the contacts whose name holds the typed text.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchAdapterTest {

    @Test
    public void typingFiltersByNameIgnoringCase() {
        List<Contact> contacts = new ArrayList<>();
        contacts.add(new ContactImpl("lk-1", "1", null, null, "Ann Lee", null, null, 0, null));
        contacts.add(new ContactImpl("lk-2", "2", null, null, "Bob Marley", null, null, 0, null));
        contacts.add(new ContactImpl("lk-3", "3", null, null, "Joanne", null, null, 0, null));
        ContactSearchAdapter adapter = new ContactSearchAdapter(RuntimeEnvironment.getApplication(), contacts, TestBackend.hub());

        adapter.getFilter().filter("ANN");
        assertTrue(AppHost.idleUntil(() -> adapter.getCount() != 3, 5000));

        assertEquals(2, adapter.getCount());
        assertEquals("Ann Lee", adapter.getItem(0).getDisplayString());
        assertEquals("Joanne", adapter.getItem(1).getDisplayString());
    }
}
