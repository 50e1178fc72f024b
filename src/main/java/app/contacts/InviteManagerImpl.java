package app.contacts;

import android.text.TextUtils;

import app.analytics.AnalyticsTracker;
import app.api.ApiProvider;
import app.contacts.api.InviteService;
import app.settings.SettingsStore;

import com.gartabex.android.analytics.NPAnalyticsWrapperImpl;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Invite;
import com.gartabex.data.User;
import com.gartabex.data.impl.ContactImpl;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.user.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Sends invites through the backend's invite endpoint on its executor and reports each sent
 * invite to analytics.
 */
public final class InviteManagerImpl implements InviteService, app.services.ConnectivityListener {

    public final UserService session;
    public ApiProvider apiProvider;
    public final SettingsStore storage;
    public AnalyticsTracker analyticsTracker;
    public final ExecutorService executor;

    public InviteManagerImpl(UserService session, ApiProvider apiProvider, SettingsStore storage, AnalyticsTracker analyticsTracker, ExecutorService executor) {
        this.session = session;
        this.apiProvider = apiProvider;
        this.storage = storage;
        this.analyticsTracker = analyticsTracker;
        this.executor = executor;
    }

    /**
     * Invites the address of one contact method, wrapped in a contact of its own.
     */
    public void sendInvite(ContactMethod contactMethod, String message, User user, String screen, String invitationType) {
        List<ContactMethod> methods = new ArrayList<ContactMethod>();
        methods.add(contactMethod);
        ContactImpl contact = new ContactImpl(null, null, null, null, null, null, null, 0, null);
        contact.setContactMethods(methods);
        executor.execute(new SendInvitesTask(this, java.util.Collections.singletonList(contact), message, user, screen));
    }

    /**
     * Invites one phone number.
     */
    public void sendInvite(String phoneNumber, String message, User user, String screen, String invitationType) {
        sendInvite(new ContactMethodImpl(phoneNumber, ContactMethod.ContactMethodType.PSTN_MOBILE, null, null), message, user, screen, invitationType);
    }

    /**
     * Reports the counts of one sent invite; the screen and event names are added when not empty.
     */
    public static void trackInvite(InviteManagerImpl owner, Invite invite, String eventName, String screen) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (!TextUtils.isEmpty(screen)) {
            data.put("screenname", screen);
        }
        if (!TextUtils.isEmpty(eventName)) {
            data.put("invitationType", eventName);
        }
        data.put("validEmailCount", Integer.toString(invite.getEmailAddresses().size()));
        data.put("validPhoneNumberCount", Integer.toString(invite.getPhoneNumbers().size()));
        if (owner.analyticsTracker != null) {
            ((NPAnalyticsWrapperImpl) owner.analyticsTracker).trackEvent("inviteContact", data);
        }
    }

    /** The session's teardown: invites hold nothing to release. */
    @Override
    public void destroy() {
    }
}
