package shared.core.app.push;

import android.os.Bundle;
import android.text.TextUtils;

import com.gartabex.android.push.PushNotificationService;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;

import java.util.List;

import app.contacts.api.ContactListener;

/**
 * PushNotificationService's contacts listener: pushes parked until their author is known are
 * handled again once contacts load, and the one from an updated contact with that contact.
 */
public final class ContactsListenerImpl implements ContactListener {

    public final PushNotificationService service;

    public ContactsListenerImpl(PushNotificationService service) {
        this.service = service;
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        for (Object bundle : PushNotificationService.getPendingMessages(service)) {
            PushNotificationService.validateContent(service, (Bundle) bundle);
        }
    }

    @Override
    public void onContactsUpdated(List<Contact> contacts) {
    }

    @Override
    public void onContactUpdated(Contact contact) {
        if (contact == null || contact.getJidContactMethod() == null || TextUtils.isEmpty(contact.getJidContactMethod().getAddress())) {
            return;
        }
        for (Object pending : PushNotificationService.getPendingMessages(service)) {
            Bundle bundle = (Bundle) pending;
            if (contact.getJidContactMethod().getAddress().equals(bundle.getString("fj"))) {
                PushNotificationService.validateContent(service, bundle, contact);
                break;
            }
        }
    }

    @Override
    public void onPersonasLoaded(List<Persona> personas) {
    }

    @Override
    public void onFavoritesContactsLoaded(List<ContactMethod> contactMethods) {
    }

    @Override
    public void onFavoritesUpdated() {
    }

    @Override
    public void onFrequentPeopleLoaded(List<ContactMethod> list) {
    }

    @Override
    public void onContactMethodUpdated(ContactMethod contactMethod) {
    }

    @Override
    public void onSearchFinished(Persona persona, ContactMethod contactMethod) {
    }
}
