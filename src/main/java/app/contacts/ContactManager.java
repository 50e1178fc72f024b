/*
 * Keeps the app's in-memory contact book by merging device contacts read through the ContactLookup
 * view, favorites stored in the conversation database, and personas returned by the backend. Two
 * caches link these sources: contactsByKey holds contacts and personas by JID or device lookup
 * key, and contactMethodsByAddress holds one contact method per normalized address.
 * findOrCreateContact and getOrCreateContactMethod build and merge all entries in both caches.
 * Slow work such as reloads, matching and persona lookups runs on the executor, and each result
 * reaches the ContactListeners as a small Runnable posted to the dispatcher. syncContacts sets the
 * order of a reload: stored favorites first, then loadContacts, then refreshMatches, and only then
 * are contactsLoaded set and waiters on dataLock woken.
 */
package app.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import app.ads.api.AdEvents;
import app.ads4.AppInfo;
import app.api.ApiProvider;
import app.auth.AuthListener;
import app.auth.AuthState;
import app.contacts.api.ContactListener;
import app.contacts.api.ContactService;
import app.contacts.api.ContactView;
import app.contacts2.ContactLookup;
import app.json.StringListType;
import app.messaging.XmppMessageWrapper;
import app.messaging2.EmergencyNumbers;
import app.gartabex.GartabexApiClient;
import app.services.AppServices;
import app.services.ConnectivityListener;
import app.services.TaskExecutor;
import app.settings.SettingsStore;

import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.android.database.DatabaseHelper;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.CallLog;
import com.gartabex.data.Contact;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Favorite;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.data.impl.ContactImpl;
import com.gartabex.data.impl.ContactMethodImpl;
import com.gartabex.data.impl.FavoriteImpl;
import com.gartabex.data.impl.PersonaImpl;
import com.gartabex.data.impl.UserImpl;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.messaging.MessageWrapper;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.requests.SingleMatchContactGartabexRequest;
import com.gartabex.network.responses.GetPersonaByJidResponse;
import com.gartabex.network.responses.MatchByJidContactsResponse;
import com.gartabex.network.responses.MatchContactResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.PhoneNumberHelper;
import com.gartabex.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.JaxmppCore;
import telnolor.jaxmpp.core.client.xml.XMLException;
import telnolor.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import telnolor.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterItem;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterModule;
import telnolor.jaxmpp.core.client.xmpp.modules.roster.RosterStore;
import telnolor.jaxmpp.core.client.xmpp.stanzas.Presence;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;

/**
 * The manager registers itself with the user service in the constructor. Its login and logout
 * callbacks are empty, and the lifecycle callbacks only toggle the active flag.
 */
public final class ContactManager implements ContactService, AuthListener, AppServices.LifecycleListener, ConnectivityListener {
    /**
     * The field is static, so calling setRefreshIntervalMs on any instance changes the value for
     * every instance.
     */
    public static float refreshIntervalMs = 300000.0f;
    public ApiProvider apiProvider;
    public AdEvents adEvents;
    public SettingsStore settingsStore;
    public ContactView contactView;
    public UserService userService;
    public ExecutorService executor;
    public ExecutorService ioExecutor;
    /**
     * Holds the favorite contact methods. syncContacts rebuilds this list from the stored
     * favorites, and addFavorite and toggleFavorite edit it under dataLock.
     */
    public List<ContactMethod> contactMethods;
    /**
     * A synchronized list of device contacts, kept sorted by ContactNameComparator. loadContacts
     * replaces the whole list, so a caller that keeps the old reference also keeps the old
     * contents. Iteration must hold the list's own monitor.
     */
    public List<Contact> contacts;
    /**
     * Maps a key to a contact or persona. The key is the JID when one is known and the device
     * lookup key otherwise. Every read and write happens inside synchronized on this map.
     */
    public final HashMap<String, Contact> contactsByKey;
    /**
     * Holds the favorite records read from the favorites table. Look-ups and removals depend on
     * FavoriteImpl equality, which covers lookup key, address, type and owner JID.
     */
    public List<Favorite> favorites;
    public final UrlHelper urlHelper;
    /**
     * Both this flag and syncing are read and written under dataLock.
     */
    public boolean contactsLoaded;
    public boolean syncing;
    /**
     * Maps a normalized address (E.164 for phone types) to its ContactMethod. The key is the
     * address alone, so two contacts that share a number also share one ContactMethod object.
     */
    public final HashMap contactMethodsByAddress;
    public final Object listenersLock;
    /**
     * Every notify method iterates this list while holding its monitor, and it posts one task per
     * listener through the dispatcher instead of calling the listener directly.
     */
    public volatile List<ContactListener> listeners;

    /** The JIDs whose persona lookup is under way, with the contact it fills. */
    public final HashMap<String, Contact> pendingLookups = new HashMap<>();

    /** Screens waiting for a user search's result (onSearchFinished), apart from the contact listeners. */
    public final List<ContactListener> searchListeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set to true by onCreate and onCreateComplete, and set to false by onBackground.
     */
    public boolean active;
    public final MessageWrapper messageWrapper;
    public float pendingRefresh;
    /**
     * Guards contactsLoaded, syncing, favorites and contactMethods. When a sync finishes,
     * notifyAll is called on this lock so that any thread waiting on it wakes.
     */
    public final Object dataLock;
    /**
     * Becomes true once loadContacts has handed this manager to the conversation database. While
     * adEvents is null the flag stays false, so the next load tries again.
     */
    public boolean favoritesRegistered;
    public ArrayList pendingPersonas;
    public TaskExecutor dispatcher;
    /**
     * The number of contacts passed to each attachContactMethods call in loadContacts.
     */
    public int batchSize;
    public final RemoteConfigService remoteConfigService;

    public ContactManager(ContactView contactView, MessageWrapper messageWrapper, ApiProvider apiProvider, AdEvents adEvents,
                          SettingsStore settingsStore, ExecutorService executor, UserService userService,
                          TaskExecutor dispatcher, RemoteConfigService remoteConfigService, UrlHelper urlHelper) {
        this.pendingRefresh = 0.0f;
        this.contactMethods = new ArrayList();
        this.contacts = Collections.synchronizedList(new ArrayList<>());
        this.favorites = new ArrayList();
        this.pendingPersonas = new ArrayList();
        this.batchSize = 50;
        new ScheduledThreadPoolExecutor(1);
        this.contactsByKey = new HashMap<>();
        this.contactsLoaded = false;
        this.syncing = false;
        this.contactMethodsByAddress = new HashMap();
        this.listenersLock = new Object();
        this.dataLock = new Object();
        this.favoritesRegistered = false;
        new AtomicBoolean(false);
        this.active = false;
        this.contactView = contactView;
        this.messageWrapper = messageWrapper;
        this.apiProvider = apiProvider;
        this.adEvents = adEvents;
        this.settingsStore = settingsStore;
        this.userService = userService;
        this.executor = executor;
        // A private single-thread executor. destroy shuts it down and then creates a new one.
        this.ioExecutor = Executors.newSingleThreadExecutor();
        this.dispatcher = dispatcher;
        this.remoteConfigService = remoteConfigService;
        // Registers this manager for the user service's authentication callbacks.
        this.userService.addListener(this);
        this.urlHelper = urlHelper;
        this.listeners = Collections.synchronizedList(new ArrayList<>());
        this.contacts = Collections.synchronizedList(new ArrayList<>());
    }

    /**
     * Changes the static interval shared by every instance.
     */
    public void setRefreshIntervalMs(float f) {
        LogHelper.logDebug();
        refreshIntervalMs = f;
    }

    @Override
    public void onLoginSuccess(User user) {
    }

    @Override
    public void onLoginFailed(int errorCode, int reason) {
    }

    @Override
    public void onLogoutFailed(int errorCode, int reason) {
    }

    @Override
    public void onLoggedOut(User user, int reason) {
    }

    @Override
    public void onAuthenticationUpdated(AuthState authState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackground() {
        this.active = false;
    }

    @Override
    public void onCreateComplete() {
        this.active = true;
    }

    @Override
    public void onCreate() {
        if (!this.active) {
            this.active = true;
        }
    }

    /**
     * Releases the service references, empties every list and cache, and resets the loaded and
     * syncing flags. executor becomes null afterwards, so the methods that check it for null
     * (syncContacts, refreshFavorites, refreshMatches, resolvePersona's search, loadFrequentPeople
     * and notifyPersonasLoaded) then skip their work.
     */
    @Override
    public void destroy() {
        this.apiProvider = null;
        this.adEvents = null;
        this.userService = null;
        this.contactView = null;
        // shutdownNow interrupts the running task and drops the queued ones. A new executor is
        // assigned at the end of the method, so the field does not stay pointing at a shut-down
        // executor.
        this.ioExecutor.shutdownNow();
        synchronized (this.listenersLock) {
            this.listeners.clear();
        }
        synchronized (this.dataLock) {
            this.contacts.clear();
        }
        this.contactMethods.clear();
        this.favorites.clear();
        this.pendingPersonas.clear();
        synchronized (this.contactsByKey) {
            this.contactsByKey.clear();
        }
        synchronized (this.contactMethodsByAddress) {
            this.contactMethodsByAddress.clear();
        }
        this.contactsLoaded = false;
        this.syncing = false;
        this.executor = null;
        this.ioExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Posts one ContactsLoadedNotifier for each listener. Every listener receives the same list
     * reference that was passed in, with no copy made.
     */
    public static void notifyContactsLoaded(ContactManager manager, List list) {
        synchronized (manager.listeners) {
            for (ContactListener contactListener : manager.listeners) {
                manager.dispatcher.post(new ContactsLoadedNotifier(contactListener, list));
            }
        }
    }

    /**
     * Rebuilds the contact list from the device contacts provider. Rows from visible groups are
     * read in display-name order and turned into cached ContactImpl objects. Named contacts are
     * kept, and unnamed ones are kept only if attachContactMethods gives them at least one method.
     * The method ends by posting onContactsUpdated with the live list.
     */
    public static void loadContacts(ContactManager manager) {
        Objects.requireNonNull(manager);
        // The fresh list is empty until the rows below are added. Readers that pick up the field
        // in the meantime see no contacts.
        manager.contacts = Collections.synchronizedList(new ArrayList());
        List<Contact> contactList;
        ContactView contactView = manager.contactView;
        if (contactView != null) {
            ContactLookup contactLookup = (ContactLookup) contactView;
            List<Contact> lookedUp = new ArrayList();
            ContentResolver contentResolver = contactLookup.context.getContentResolver();
            String[] projection = {"_id", "lookup", "display_name", "has_phone_number", "starred"};
            Cursor cursor = null;
            try {
                // The selection keeps only rows whose in_visible_group column equals 1, and the
                // provider returns them sorted by display_name.
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, "in_visible_group = ?",
                        new String[]{Integer.toString(1)}, "display_name ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        String id = Long.toString(cursor.getLong(cursor.getColumnIndex("_id")));
                        String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
                        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                        // The avatar is the contact's URI with the provider's "photo" sub-path
                        // appended. The numeric _id is parsed back from the string built on the
                        // line above.
                        String[] avatars = {Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                                Long.parseLong(id)), "photo").toString()};
                        // Each row goes through getContactByLookupKey, which uses mode 3. A lookup
                        // key seen before returns the same cached ContactImpl, and no server
                        // lookup starts. First and last names are cleared, so the provider's
                        // display name is what sorting and display use.
                        ContactImpl contactImpl = (ContactImpl) ((ContactManager) contactLookup.listener).getContactByLookupKey(lookupKey);
                        contactImpl.setFirstName(null);
                        contactImpl.setLastName(null);
                        contactImpl.setDisplayName(displayName);
                        contactImpl.setLocalAvatars(avatars);
                        contactImpl.setId(id);
                        lookedUp.add(contactImpl);
                    }
                }
            } catch (Exception e) {
                LogHelper.logError();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            contactList = lookedUp;
        } else {
            contactList = null;
        }
        // Contacts split on getDisplayString. Those with a non-empty string go into arrayList, and
        // those with an empty one go into arrayList2, which is handled after the named batches.
        List<Contact> arrayList = new ArrayList();
        List<Contact> arrayList2 = new ArrayList();
        if (contactList != null) {
            for (Contact contact : contactList) {
                if (StringUtils.isEmpty(contact.getDisplayString())) {
                    arrayList2.add(contact);
                } else {
                    arrayList.add(contact);
                }
            }
        }
        synchronized (manager.contacts) {
            manager.contacts.addAll(arrayList);
        }
        manager.sortContacts(manager.contacts);
        // Builds the device contact index only when it is empty, so later reloads keep the index
        // they already have.
        if (manager.contactView != null && ((ContactLookup) manager.contactView).isIndexEmpty()) {
            ((ContactLookup) manager.contactView).loadContactIndex();
        }
        if (!manager.favoritesRegistered) {
            AdEvents adEvents = manager.adEvents;
            if (adEvents == null) {
                LogHelper.logDebug();
                manager.favoritesRegistered = false;
            } else {
                ((ConversationDatabase) adEvents).setContactService(manager);
                manager.favoritesRegistered = true;
            }
        }
        // Named contacts are handed to the lookup in batches so their contact methods get attached.
        synchronized (manager.contacts) {
            // Works in windows of batchSize. For example, 120 contacts with a batch size of 50
            // give the ranges [0,50), [50,100) and [100,120), with the last end clamped to size().
            for (int i = 0; i < manager.contacts.size(); i += manager.batchSize) {
                int i2 = manager.batchSize + i;
                if (i2 > manager.contacts.size()) {
                    i2 = manager.contacts.size();
                }
                manager.contacts.subList(i, i2).size();
                LogHelper.logDebug();
                ContactView view = manager.contactView;
                if (view != null) {
                    List<Contact> list = manager.contacts.subList(i, i2);
                    ((ContactLookup) view).attachContactMethods(list);
                }
            }
        }
        // Unnamed contacts are only kept when they have at least one contact method.
        for (int i = 0; i < arrayList2.size(); i += manager.batchSize) {
            int i2 = manager.batchSize + i;
            if (i2 > arrayList2.size()) {
                i2 = arrayList2.size();
            }
            List list2 = arrayList2.subList(i, i2);
            list2.size();
            LogHelper.logDebug();
            ContactView view = manager.contactView;
            if (view != null) {
                ((ContactLookup) view).attachContactMethods(list2);
            }
            ArrayList arrayList3 = new ArrayList();
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                Contact contact2 = (Contact) it2.next();
                if (contact2.getContactMethods() != null && contact2.getContactMethods().size() > 0) {
                    arrayList3.add(contact2);
                }
            }
            synchronized (manager.contacts) {
                manager.contacts.addAll(arrayList3);
                manager.sortContacts(manager.contacts);
            }
        }
        // Listeners receive the live synchronized list and not a copy.
        manager.notifyContactsUpdated(manager.contacts);
    }

    /**
     * Locks the list itself, which is the monitor the synchronized wrapper uses, so no add from
     * another thread can interleave with the sort.
     */
    public void sortContacts(List<Contact> list) {
        synchronized (list) {
            Collections.sort(list, new ContactNameComparator());
        }
    }

    /**
     * The sort key is the display name, else the first name, else the last name, else "" for a
     * null or nameless contact. Keys are compared in lower case, so the order ignores case. For
     * example, "bob" and "Alice" become "bob" and "alice", and Alice sorts first. Nameless
     * contacts sort before all named ones.
     */
    public static final class ContactNameComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            Persona persona = (Contact) obj;
            Persona persona2 = (Contact) obj2;
            String displayName = "";
            if (persona != null) {
                if (!StringUtils.isEmpty(persona.getDisplayName())) {
                    displayName = persona.getDisplayName();
                } else if (!StringUtils.isEmpty(persona.getFirstName())) {
                    displayName = persona.getFirstName();
                } else if (!StringUtils.isEmpty(persona.getLastName())) {
                    displayName = persona.getLastName();
                }
            }
            String displayName2 = "";
            if (persona2 != null) {
                if (!StringUtils.isEmpty(persona2.getDisplayName())) {
                    displayName2 = persona2.getDisplayName();
                } else if (!StringUtils.isEmpty(persona2.getFirstName())) {
                    displayName2 = persona2.getFirstName();
                } else if (!StringUtils.isEmpty(persona2.getLastName())) {
                    displayName2 = persona2.getLastName();
                }
            }
            return displayName.toLowerCase().compareTo(displayName2.toLowerCase());
        }
    }

    /**
     * A listener that is already registered is not added a second time.
     */
    public void addListener(ContactListener contactListener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(contactListener)) {
                this.listeners.add(contactListener);
            }
        }
    }

    public void removeListener(ContactListener contactListener) {
        synchronized (this.listeners) {
            this.listeners.remove(contactListener);
        }
    }

    /**
     * Returns a new list holding the contacts flagged as app contacts. The flag is set when
     * favorites are loaded and in refreshMatches. A null list yields an empty result. Locks are
     * taken in the order dataLock, then the contact list.
     */
    public List<Contact> getGartaBexContacts() {
        ArrayList<Contact> arrayList = new ArrayList<>();
        synchronized (this.dataLock) {
            if (this.contacts == null) {
                return arrayList;
            }
            synchronized (this.contacts) {
                for (Contact contact : this.contacts) {
                    if (contact.isGartaBexContact()) {
                        arrayList.add(contact);
                    }
                }
            }
            return arrayList;
        }
    }

    /**
     * Mode 3 never starts a server lookup. The method returns the ContactImpl cached under this
     * lookup key, or a new one.
     */
    public Contact getContactByLookupKey(String lookupKey) {
        return findOrCreateContact(null, lookupKey, 3, null);
    }

    /**
     * Mode 2 starts a persona lookup only when this JID has no cache entry yet.
     */
    public Persona getPersonaByJid(String jid) {
        return findOrCreateContact(jid, null, 2, null);
    }

    public boolean isContactsLoaded() {
        boolean z;
        synchronized (this.dataLock) {
            z = this.contactsLoaded;
        }
        return z;
    }

    /**
     * Static setter that writes the flag under dataLock, the same lock isSyncing reads it under.
     */
    public static void setSyncing(ContactManager manager, boolean syncing) {
        synchronized (manager.dataLock) {
            manager.syncing = syncing;
        }
    }

    public boolean isSyncing() {
        boolean z;
        synchronized (this.dataLock) {
            z = this.syncing;
        }
        return z;
    }

    /**
     * Runs on the executor and picks one of three outcomes. If contacts are already in memory, no
     * sync is running and neither flag is set, listeners are only notified. If no sync is running
     * and contacts were never loaded, or forceReload is true, a full reload runs. Otherwise
     * listeners get the current list, but only if a load has finished before. forceReload forces a
     * reload. skipNotifyOnly only turns off the notify-only shortcut, so with skipNotifyOnly alone
     * a reload still happens only while contactsLoaded is false. A call made while a sync is running never starts a second one.
     */
    public void syncContacts(final boolean forceReload, final boolean skipNotifyOnly) {
        ExecutorService executorService = this.executor;
        if (executorService != null && !executorService.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    boolean notifyOnly;
                    synchronized (ContactManager.this.dataLock) {
                        // The decision is made under dataLock. isSyncing takes the same lock
                        // again, which is allowed because Java monitors are reentrant.
                        notifyOnly = !ContactManager.this.contacts.isEmpty() && !ContactManager.this.isSyncing() && !forceReload && !skipNotifyOnly;
                    }
                    if (notifyOnly) {
                        ContactManager contactManager = ContactManager.this;
                        ContactManager.notifyContactsLoaded(contactManager, contactManager.contacts);
                    } else if (!ContactManager.this.isSyncing() && (!ContactManager.this.isContactsLoaded() || forceReload)) {
                        // The flag is set before any work, so a later call that checks isSyncing
                        // will not start a second reload.
                        ContactManager.setSyncing(ContactManager.this, true);
                        ContactManager contactManager = ContactManager.this;
                        // With adEvents null nothing is read, yet the block below still marks
                        // contacts as loaded. Later calls without forceReload then only re-notify.
                        AdEvents b = contactManager.adEvents;
                        if (b != null) {
                            ConversationDatabase conversationDatabase = (ConversationDatabase) b;
                            ArrayList<Favorite> arrayList = new ArrayList<>();
                            // Whether or not the database opens, closeDatabase is called, either
                            // right away or in the finally block.
                            SQLiteDatabase database = conversationDatabase.databaseManager.openDatabase();
                            if (database == null) {
                                conversationDatabase.databaseManager.closeDatabase();
                                LogHelper.logInfo();
                            } else {
                                Cursor cursor = null;
                                try {
                                    cursor = database.query("favorites", DatabaseHelper.favoriteColumns, null, null,
                                            null, null, null);
                                    // Reads every row of the favorites table. An empty table
                                    // leaves arrayList empty.
                                    if (cursor != null && !cursor.isAfterLast()) {
                                        if (cursor.moveToFirst()) {
                                            while (!cursor.isAfterLast()) {
                                                arrayList.add(DatabaseHelper.cursorToFavorite(cursor));
                                                cursor.moveToNext();
                                            }
                                        }
                                    }
                                    AppInfo.closeQuietly(cursor);
                                } catch (Exception e) {
                                    LogHelper.logError();
                                } finally {
                                    AppInfo.closeQuietly(cursor);
                                    conversationDatabase.databaseManager.closeDatabase();
                                }
                            }
                            // The stored favorites replace the in-memory list completely.
                            contactManager.favorites = arrayList;
                            ContactLookup contactLookup = (ContactLookup) ContactManager.this.contactView;
                            List<Favorite> favorites = ContactManager.this.favorites;
                            Objects.requireNonNull(contactLookup);
                            ArrayList<ContactMethod> arrayList3 = new ArrayList<>();
                            ContentResolver contentResolver = contactLookup.context.getContentResolver();
                            // Each favorite is matched to its device contact through the
                            // favorite's lookup key. A favorite whose contact is gone from the
                            // device yields no contact method.
                            for (Favorite favorite : favorites) {
                                String[] projection = {"_id", "lookup", "display_name", "has_phone_number"};
                                Cursor cursor = null;
                                try {
                                    cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, projection, "lookup = ?", new String[]{favorite.getLookUpKey()}, null);
                                } catch (Exception unused) {
                                    LogHelper.logError();
                                }
                                if (cursor != null && cursor.getCount() > 0) {
                                    while (cursor.moveToNext()) {
                                        String l = Long.toString(cursor.getLong(cursor.getColumnIndex("_id")));
                                        String string = cursor.getString(cursor.getColumnIndex("lookup"));
                                        String string2 = cursor.getString(cursor.getColumnIndex("display_name"));
                                        String[] avatars = {ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(l)).toString()};
                                        // The ContactImpl comes from the same cache that
                                        // loadContacts uses later, so the names and ids set here
                                        // are on the object that loadContacts picks up.
                                        ContactImpl contactByLookupKey = (ContactImpl) ((ContactManager) contactLookup.listener).getContactByLookupKey(string);
                                        contactByLookupKey.setDisplayName(string2);
                                        contactByLookupKey.setLocalAvatars(avatars);
                                        contactByLookupKey.setId(l);
                                        ContactMethod contactMethod;
                                        // A JID favorite marks the device contact as a GartaBex
                                        // contact and links the persona cached under that JID,
                                        // with no server lookup. Other types are only registered
                                        // as addresses on the contact.
                                        if (favorite.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                                            contactByLookupKey.setGartaBexContact(true);
                                            ContactImpl findOrCreateContact = (ContactImpl) ((ContactManager) contactLookup.listener).findOrCreateContact(favorite.getContactAddress(), null, 3, contactByLookupKey);
                                            ContactService contactService = contactLookup.listener;
                                            String contactAddress = favorite.getContactAddress();
                                            ContactMethod.ContactMethodType contactMethodType = favorite.getContactMethodType();
                                            contactMethod = ((ContactManager) contactService).getOrCreateContactMethod(contactByLookupKey, contactAddress, contactMethodType, findOrCreateContact, contactByLookupKey);
                                        } else {
                                            ContactService contactService2 = contactLookup.listener;
                                            String contactAddress2 = favorite.getContactAddress();
                                            ContactMethod.ContactMethodType contactMethodType2 = favorite.getContactMethodType();
                                            contactMethod = ((ContactManager) contactService2).getOrCreateContactMethod(contactByLookupKey, contactAddress2, contactMethodType2, null, contactByLookupKey);
                                        }
                                        contactByLookupKey.getDisplayString();
                                        LogHelper.logDebug();
                                        arrayList3.add(contactMethod);
                                    }
                                }
                                if (cursor != null) {
                                    AppInfo.closeQuietly(cursor);
                                }
                                if (cursor != null) {
                                    AppInfo.closeQuietly(cursor);
                                }
                            }
                            // contactMethods now holds only the methods that were rebuilt from
                            // favorites still present on the device.
                            ContactManager.this.contactMethods = arrayList3;
                            // Only queues a task on the executor; it does not run refreshFavorites
                            // inline.
                            ContactManager.this.refreshFavorites();
                            System.currentTimeMillis();
                            // Runs inline on this executor thread, so the contact list is rebuilt
                            // before the match pass is queued.
                            ContactManager.loadContacts(ContactManager.this);
                            // The reloaded contacts' numbers and e-mails are then matched to app
                            // users, on this executor after the reload.
                            ContactManager.this.refreshMatches();
                            LogHelper.checkInitialized();
                            Objects.requireNonNull(LogHelper.sink);
                            System.currentTimeMillis();
                            String tag = AppInfo.TAG;
                        }
                        // Loaded is set, syncing is cleared and listeners are notified, all inside
                        // one dataLock block, so no reader sees loaded=true while syncing is still
                        // true.
                        synchronized (ContactManager.this.dataLock) {
                            ContactManager.this.contactsLoaded = true;
                            ContactManager.setSyncing(ContactManager.this, false);
                            ContactManager contactManager2 = ContactManager.this;
                            ContactManager.notifyContactsLoaded(contactManager2, contactManager2.contacts);
                            float unused = ContactManager.refreshIntervalMs;
                            LogHelper.logDebug();
                            ContactManager.this.dataLock.notifyAll();
                        }
                    } else if (ContactManager.this.isContactsLoaded()) {
                        ContactManager contactManager3 = ContactManager.this;
                        ContactManager.notifyContactsLoaded(contactManager3, contactManager3.contacts);
                    }
                }
            });
        }
    }

    /**
     * Runs on the executor. It collects the favorite contact methods of the logged-in persona,
     * marks each one with setFavorite, adds any other method already flagged as a favorite on a
     * loaded contact, sorts the result and posts it to every listener. When nobody is logged in,
     * every listener receives an empty list.
     */
    public void refreshFavorites() {
        final List arrayList = new ArrayList();
        Executor executor2 = this.executor;
        if (executor2 != null) {
            executor2.execute(new Runnable() {
                @Override
                public final void run() {
                    UserService userService2 = ContactManager.this.userService;
                    if (userService2 != null && userService2.isLoggedIn()) {
                        String address = ContactManager.this.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress();
                        synchronized (ContactManager.this.dataLock) {
                            for (Favorite favorite : ContactManager.this.favorites) {
                                // A favorite is applied only when its owner equals the current
                                // persona's JID address.
                                if (favorite.getOwner().equals(address)) {
                                    for (ContactMethod contactMethod : ContactManager.this.contactMethods) {
                                        // A favorite needs both the address and the type to match
                                        // before it marks a method.
                                        if (contactMethod.getAddress().equals(favorite.getContactAddress()) && contactMethod.getContactMethodType().equals(favorite.getContactMethodType())) {
                                            ((ContactMethodImpl) contactMethod).setFavorite(true);
                                            arrayList.add(contactMethod);
                                        }
                                    }
                                }
                            }
                        }
                        synchronized (ContactManager.this.contacts) {
                            for (Contact contact : ContactManager.this.contacts) {
                                for (ContactMethod contactMethod2 : contact.getContactMethods()) {
                                    // A method already collected is skipped, because contains uses
                                    // equals. This stops a favorite from appearing twice.
                                    if (contactMethod2.isFavorite() && !arrayList.contains(contactMethod2)) {
                                        arrayList.add(contactMethod2);
                                    }
                                }
                            }
                        }
                    }
                    Objects.requireNonNull(ContactManager.this);
                    Collections.sort(arrayList, new ContactMethodComparator());
                    synchronized (ContactManager.this.listeners) {
                        for (ContactListener contactListener : ContactManager.this.listeners) {
                            ContactManager.this.dispatcher.post(new FavoritesLoadedNotifier(contactListener, arrayList));
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the same four-part FavoriteImpl that addFavorite stores and checks the in-memory
     * favorites against it. A method with no contact, or a call with no logged-in user, throws
     * NullPointerException while the key is being built.
     */
    public boolean isFavorite(ContactMethod contactMethod) {
        return this.favorites.contains(new FavoriteImpl(contactMethod.getContact().getContactLookupKey(), contactMethod.getAddress(), contactMethod.getContactMethodType(), this.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress()));
    }

    /**
     * Posted to each listener after a favorite is added or removed.
     */
    public static final class FavoritesUpdatedTask implements Runnable {
        public final ContactListener listener;

        @Override
        public final void run() {
            this.listener.onFavoritesUpdated();
        }

        public FavoritesUpdatedTask(ContactListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Runs on the executor. A new favorite is added to favorites and contactMethods, marked on the
     * method and saved to the database. Listeners are told only when something was added. Adding a
     * duplicate changes nothing and sends no notification.
     */
    public void addFavorite(final ContactMethod contactMethod) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                boolean z = true;
                synchronized (ContactManager.this.dataLock) {
                    FavoriteImpl favoriteImpl = new FavoriteImpl(contactMethod.getContact().getContactLookupKey(), contactMethod.getAddress(), contactMethod.getContactMethodType(), ContactManager.this.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress());
                    if (!ContactManager.this.favorites.contains(favoriteImpl)) {
                        ContactManager.this.favorites.add(favoriteImpl);
                        ContactManager.this.contactMethods.add(contactMethod);
                        ((ContactMethodImpl) contactMethod).setFavorite(true);
                        ((ConversationDatabase) ContactManager.this.adEvents).saveFavorite(favoriteImpl);
                    } else {
                        z = false;
                    }
                }
                if (z) {
                    synchronized (ContactManager.this.listeners) {
                        for (ContactListener contactListener : ContactManager.this.listeners) {
                            ContactManager.this.dispatcher.post(new FavoritesUpdatedTask(contactListener));
                        }
                    }
                }
            }
        });
    }

    /**
     * Adds the method to the favorites, or takes it out when it is one already (same identity as
     * addFavorite); listeners hear of a removal as of an addition.
     */
    public void toggleFavorite(final ContactMethod contactMethod) {
        // The favorite state is read on the caller's thread, before any queued add or remove has
        // run.
        if (!isFavorite(contactMethod)) {
            addFavorite(contactMethod);
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (ContactManager.this.dataLock) {
                    FavoriteImpl favoriteImpl = new FavoriteImpl(contactMethod.getContact().getContactLookupKey(), contactMethod.getAddress(), contactMethod.getContactMethodType(), ContactManager.this.userService.getUser().getCurrentPersona().getJidContactMethod().getAddress());
                    // Removal matches through FavoriteImpl equality, the same key that addFavorite
                    // used when storing it.
                    ContactManager.this.favorites.remove(favoriteImpl);
                    ContactManager.this.contactMethods.remove(contactMethod);
                    ((ContactMethodImpl) contactMethod).setFavorite(false);
                    ((ConversationDatabase) ContactManager.this.adEvents).removeFavorite(favoriteImpl);
                }
                synchronized (ContactManager.this.listeners) {
                    for (ContactListener contactListener : ContactManager.this.listeners) {
                        ContactManager.this.dispatcher.post(new FavoritesUpdatedTask(contactListener));
                    }
                }
            }
        });
    }

    public static final class ContactMethodUpdatedTask implements Runnable {
        public final ContactListener listener;
        public final ContactMethod method;

        @Override
        public final void run() {
            this.listener.onContactMethodUpdated(this.method);
        }

        public ContactMethodUpdatedTask(ContactListener listener, ContactMethod method) {
            this.listener = listener;
            this.method = method;
        }
    }

    /**
     * Posts one ContactMethodUpdatedTask for each registered contact listener.
     */
    public void notifyContactMethodUpdated(ContactMethod contactMethod) {
        synchronized (this.listeners) {
            for (ContactListener contactListener : this.listeners) {
                this.dispatcher.post(new ContactMethodUpdatedTask(contactListener, contactMethod));
            }
        }
    }

    public static final class SearchFinishedTask implements Runnable {
        public final ContactListener listener;
        public final Persona persona;
        public final ContactMethod contactMethod;

        @Override
        public final void run() {
            this.listener.onSearchFinished(this.persona, this.contactMethod);
        }

        public SearchFinishedTask(ContactListener listener, Persona persona, ContactMethod contactMethod) {
            this.listener = listener;
            this.persona = persona;
            this.contactMethod = contactMethod;
        }
    }

    /**
     * Contact listeners are notified first. Search listeners follow, but only those that are not
     * also contact listeners, so a screen registered in both lists gets a single onSearchFinished.
     */
    public void notifySearchFinished(Persona persona, ContactMethod contactMethod) {
        synchronized (this.listeners) {
            for (ContactListener contactListener : this.listeners) {
                this.dispatcher.post(new SearchFinishedTask(contactListener, persona, contactMethod));
            }
        }
        // Holds the synchronized list's own monitor while iterating it.
        synchronized (this.searchListeners) {
            for (ContactListener contactListener : this.searchListeners) {
                if (!this.listeners.contains(contactListener)) {
                    this.dispatcher.post(new SearchFinishedTask(contactListener, persona, contactMethod));
                }
            }
        }
    }

    /**
     * Ignores a listener that is already in the list.
     */
    public void addSearchListener(ContactListener contactListener) {
        if (!this.searchListeners.contains(contactListener)) {
            this.searchListeners.add(contactListener);
        }
    }

    public void removeSearchListener(ContactListener contactListener) {
        this.searchListeners.remove(contactListener);
    }

    /**
     * Looks for a cached method whose address equals the normalized input and whose persona has a
     * JID method. On a hit the persona is returned at once and no listener is called. Otherwise
     * the method returns null, and the server's answer arrives later through onSearchFinished. A
     * JID input returns null right away and notifies with a null persona.
     */
    public Persona resolvePersona(final ContactMethod contactMethod) {
        String str;
        if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
            notifySearchFinished(null, contactMethod);
            return null;
        }
        synchronized (this.contactMethodsByAddress) {
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.EMAIL)) {
                str = contactMethod.getAddress();
            } else {
                // Phone-type input is compared in E.164 form. When toE164 returns null, the raw
                // address is compared instead.
                str = PhoneNumberHelper.toE164(contactMethod.getAddress());
            }
            for (ContactMethod contactMethod2 : (Collection<ContactMethod>) this.contactMethodsByAddress.values()) {
                if (!(contactMethod2 == null || contactMethod2.getPersona() == null || contactMethod2.getPersona().getJidContactMethod() == null || !contactMethod2.getAddress().equals(str != null ? str : contactMethod.getAddress()))) {
                    Objects.toString(contactMethod2.getPersona());
                    LogHelper.logDebug();
                    return contactMethod2.getPersona();
                }
            }
        }
        Executor executorService = this.executor;
        if (executorService != null) {
            // Ask the server whether the address belongs to a known persona.
            executorService.execute(new Runnable() {
                @Override
                public final void run() {
                    UserService userService2 = ContactManager.this.userService;
                    User user = userService2 == null ? null : userService2.getUser();
                    // With no user the search ends quietly and no listener hears of it.
                    if (user == null) {
                        float unused = ContactManager.refreshIntervalMs;
                        LogHelper.logDebug();
                        return;
                    }
                    String network = ((UserImpl) user).getNetwork();
                    String url = ContactManager.this.urlHelper.getMatchContactUrl(contactMethod, network);
                    Response execute2;
                    try {
                        GartabexApiClient apiClient = (GartabexApiClient) ContactManager.this.apiProvider;
                        Objects.requireNonNull(apiClient);
                        execute2 = (MatchContactResponse) apiClient.execute(new SingleMatchContactGartabexRequest(url, "GET"), new MatchContactResponse());
                    } catch (GartabexAuthorizationException unused2) {
                        unused2.printStackTrace();
                        ContactManager.this.userService.logout();
                        return;
                    }
                    // An empty body or an empty match array both report a null persona to the
                    // listeners.
                    if (execute2.getResponseBody() == null) {
                        ContactManager.this.notifySearchFinished(null, contactMethod);
                        return;
                    }
                    MatchContactResponse.MatchContact[] matchContactArr = (MatchContactResponse.MatchContact[]) execute2.getResponseBody();
                    if (matchContactArr == null || matchContactArr.length <= 0) {
                        ContactManager.this.notifySearchFinished(null, contactMethod);
                        return;
                    }
                    // Only the first match is used.
                    ContactManager.this.notifySearchFinished(ContactManager.this.cacheMatch(matchContactArr[0], null), contactMethod);
                }
            });
        }
        return null;
    }

    /**
     * The match's persona is cached by JID in mode 3, so no further lookup is started; it holds
     * the matched address and its JID method, and the device contact given, if any.
     */
    private PersonaImpl cacheMatch(MatchContactResponse.MatchContact match, Contact contact) {
        // Copies the server persona's fields onto the cached entry, then registers the matched
        // address and the JID as contact methods that point to this persona.
        MatchContactResponse.Persona persona = match.getPersona();
        PersonaImpl persona2 = (PersonaImpl) findOrCreateContact(persona.getJid(), null, 3, contact);
        persona2.setAvatarUrl(persona.getAvatarUrl());
        persona2.setDisplayName(persona.getDisplayName());
        persona2.setId(persona.getId());
        persona2.setFirstName(persona.getFirstName());
        persona2.setLastName(persona.getLastName());
        persona2.setLastSeen(persona.getLastSeen());
        persona2.setSex(persona.getSex());
        persona2.setUserName(persona.getHandle());
        String type = match.getType();
        // An email match type gives EMAIL and a TPTN match type gives TPTN. Any other type string
        // is treated as PSTN_MOBILE.
        ContactMethod.ContactMethodType matchType = type.equals(MatchContactResponse.MATCH_TYPE_EMAIL) ? ContactMethod.ContactMethodType.EMAIL : type.equals(MatchContactResponse.MATCH_TYPE_TPTN) ? ContactMethod.ContactMethodType.TPTN : ContactMethod.ContactMethodType.PSTN_MOBILE;
        ((ContactMethodImpl) getOrCreateContactMethod(persona2, match.getValue(), matchType, persona2, null)).setPersona(persona2);
        getOrCreateContactMethod(persona2, persona.getJid(), ContactMethod.ContactMethodType.JID, persona2, null);
        return persona2;
    }

    /**
     * Asks the backend, address by address, which of the device contacts' numbers and e-mails
     * belong to app users. A matched contact gets the user's JID method and counts as an app
     * contact; listeners hear of each matched contact, then of the finished match.
     */
    public void refreshMatches() {
        ExecutorService executorService = this.executor;
        if (executorService == null || executorService.isShutdown()) {
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public final void run() {
                User user = ContactManager.this.userService == null ? null : ContactManager.this.userService.getUser();
                if (user == null || ContactManager.this.apiProvider == null) {
                    return;
                }
                List<Contact> snapshot;
                // A snapshot is taken so that the network calls below run without holding the
                // list's lock, and so that a concurrent loadContacts replacing the list does not
                // disturb the loop.
                synchronized (ContactManager.this.contacts) {
                    snapshot = new ArrayList<>(ContactManager.this.contacts);
                }
                for (final Contact contact : snapshot) {
                    boolean matched = false;
                    // cacheMatch may attach a JID method to this contact, so the loop walks a copy
                    // of its methods.
                    for (ContactMethod contactMethod : new ArrayList<>(contact.getContactMethods())) {
                        // Only EMAIL methods and methods whose isPstnType is true are sent to the
                        // server. All other types are skipped.
                        if (contactMethod.getContactMethodType() != ContactMethod.ContactMethodType.EMAIL && !((ContactMethodImpl) contactMethod).isPstnType()) {
                            continue;
                        }
                        String url = ContactManager.this.urlHelper.getMatchContactUrl(contactMethod, ((UserImpl) user).getNetwork());
                        Response response;
                        try {
                            response = ((GartabexApiClient) ContactManager.this.apiProvider).execute(new SingleMatchContactGartabexRequest(url, "GET"), new MatchContactResponse());
                        } catch (GartabexAuthorizationException e) {
                            LogHelper.logError();
                            ContactManager.this.userService.logout();
                            // An authorization failure logs the user out and ends the whole pass.
                            // In that case the final onContactsMatchCompleted is not posted.
                            return;
                        }
                        MatchContactResponse.MatchContact[] matches = (MatchContactResponse.MatchContact[]) response.getResponseBody();
                        if (matches == null || matches.length == 0) {
                            continue;
                        }
                        // As in resolvePersona, the first match counts; its JID method also goes
                        // onto the device contact.
                        ContactManager.this.cacheMatch(matches[0], contact);
                        ((ContactImpl) contact).setGartaBexContact(true);
                        matched = true;
                    }
                    // A contact with one or more matched methods gets a single
                    // onContactMatchCompleted, posted after all of its methods have been checked.
                    if (matched) {
                        synchronized (ContactManager.this.listeners) {
                            for (final ContactListener listener : ContactManager.this.listeners) {
                                ContactManager.this.dispatcher.post(() -> listener.onContactMatchCompleted(contact));
                            }
                        }
                    }
                }
                // Posted after every contact has been checked, even when nothing matched.
                synchronized (ContactManager.this.listeners) {
                    for (final ContactListener listener : ContactManager.this.listeners) {
                        ContactManager.this.dispatcher.post(listener::onContactsMatchCompleted);
                    }
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and sends one bulk request for all the JIDs. Each
     * returned persona is cached in mode 3 with its JID method. A null apiProvider or an empty
     * body leaves the caches unchanged, and an authorization failure logs the user out.
     */
    public void matchJidContacts(List<String> jids, String network) {
        Response response;
        try {
            if (this.apiProvider != null) {
                response = ((GartabexApiClient) this.apiProvider).matchContactsByJid(jids, network);
            } else {
                response = null;
            }
        } catch (GartabexAuthorizationException unused) {
            LogHelper.logError();
            if (this.userService != null) {
                this.userService.logout();
            }
            return;
        }
        if (response != null) {
            response.getRawResponseBody();
            LogHelper.logDebug();
            MatchByJidContactsResponse.PersonaData personaData = (MatchByJidContactsResponse.PersonaData) response.getResponseBody();
            // Missing persona data is only logged. Nothing is cleared or reported to listeners.
            if (personaData == null || personaData.getPersonas() == null) {
                if (response.getResponseCode() == 0) {
                    LogHelper.logDebug();
                }
            } else {
                for (MatchByJidContactsResponse.Persona persona : personaData.getPersonas().getPersonas()) {
                    if (persona != null) {
                        PersonaImpl persona2 = (PersonaImpl) findOrCreateContact(persona.getJid(), null, 3, null);
                        persona2.setAvatarUrl(persona.getAvatarUrl());
                        persona2.setDisplayName(persona.getDisplayName());
                        persona2.setId(persona.getId());
                        persona2.setFirstName(persona.getFirstName());
                        persona2.setLastName(persona.getLastName());
                        persona2.setLastSeen(persona.getLastSeen());
                        persona2.setSex(persona.getSex());
                        persona2.setUserName(persona.getHandle());
                        ((ContactMethodImpl) getOrCreateContactMethod(persona2, persona.getJid(), ContactMethod.ContactMethodType.JID, persona2, null)).setPersona(persona2);
                        getOrCreateContactMethod(persona2, persona.getJid(), ContactMethod.ContactMethodType.JID, persona2, null);
                    }
                }
            }
        }
    }

    /**
     * Records the JID as pending and queues a PersonaLookupTask. The call does nothing, and adds
     * no pending entry, when nobody is logged in or there is no API provider. A second call for
     * the same JID replaces the pending entry and queues another task.
     */
    public void startPersonaLookup(Contact contact, String jid, Contact linkedContact) {
        UserService userService2 = this.userService;
        if (userService2 != null && userService2.isLoggedIn() && this.apiProvider != null) {
            synchronized (this.pendingLookups) {
                this.pendingLookups.put(jid, contact);
            }
            this.executor.execute(new PersonaLookupTask(this, jid, contact, linkedContact));
        }
    }

    /**
     * The cache key is the JID when one is given, otherwise the lookup key. With both null the
     * result is null. lookupMode decides the server lookup: 1 looks up even when the entry exists,
     * 2 looks up only when a new entry is created, 3 never looks up. If contact is given, the JID
     * method is attached to it instead of the cached entry.
     */
    public synchronized Contact findOrCreateContact(String jid, String lookupKey, int lookupMode, Contact contact) {
        // The method is synchronized on this, and the map accesses inside it also hold
        // contactsByKey's own monitor.
        String key = jid;
        Contact contact3;
        if (jid == null && lookupKey == null) {
            return null;
        }
        if (jid == null) {
            key = lookupKey;
        }
        synchronized (this.contactsByKey) {
            contact3 = this.contactsByKey.get(key);
        }
        if (contact3 != null) {
            if (jid != null) {
                // For a cached entry the JID method is attached to the given contact if there is
                // one, otherwise to the cached entry. Its contact side becomes the given contact,
                // else the cached entry when a lookup key was passed, else null.
                ContactMethod orCreateContactMethod = getOrCreateContactMethod(contact != null ? contact : contact3, jid, ContactMethod.ContactMethodType.JID, contact3, contact != null ? contact : lookupKey != null ? contact3 : null);
                if (contact != null) {
                    ((ContactMethodImpl) orCreateContactMethod).setContact(contact);
                }
                // Only mode 1 refreshes an entry that already exists.
                if (lookupMode == 1) {
                    startPersonaLookup(contact3, jid, contact);
                }
            }
            return contact3;
        }
        // The new entry keeps the lookup key, which is null when the entry is keyed by JID. Every
        // other field starts empty until a lookup or a caller fills it.
        ContactImpl contactImpl = new ContactImpl(lookupKey, null, null, null, null, null, null, 0, null);
        synchronized (this.contactsByKey) {
            this.contactsByKey.put(key, contactImpl);
        }
        if (jid != null) {
            ContactMethod orCreateContactMethod2 = getOrCreateContactMethod(contact != null ? contact : contactImpl, jid, ContactMethod.ContactMethodType.JID, contactImpl, contact != null ? contact : lookupKey != null ? contactImpl : null);
            if (contact != null) {
                ((ContactMethodImpl) orCreateContactMethod2).setContact(contact);
            }
            // Modes 1 and 2 both look up a newly created JID entry. Mode 3 leaves it unfilled.
            if (lookupMode != 3) {
                startPersonaLookup(contactImpl, jid, contact);
            }
        }
        return contactImpl;
    }

    /**
     * Returns the persona's first TPTN method, or null when it has none.
     */
    public ContactMethod findTptnMethod(Persona persona) {
        for (ContactMethod contactMethod : persona.getContactMethods()) {
            if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.TPTN)) {
                return contactMethod;
            }
        }
        return null;
    }

    /**
     * lastSeen is read as epoch milliseconds in a string. A null persona, or an empty, non-numeric
     * or non-positive value, gives Integer.MAX_VALUE. Integer division truncates, so 299,999 ms
     * ago gives 4, and a timestamp in the future gives a negative number.
     */
    public int minutesSinceLastSeen(Persona persona) {
        if (persona == null) {
            return Integer.MAX_VALUE;
        }
        String lastSeen = persona.getLastSeen();
        if (StringUtils.isEmpty(lastSeen)) {
            return Integer.MAX_VALUE;
        }
        long j = 0;
        try {
            j = Long.parseLong(lastSeen);
        } catch (Exception unused) {
        }
        if (j <= 0) {
            return Integer.MAX_VALUE;
        }
        return (int) ((System.currentTimeMillis() - j) / 60000);
    }

    /**
     * Decides online status in three steps: the best XMPP presence first, then the roster
     * subscription, then a last-seen time within five minutes. Example: a last-seen time 5 minutes
     * ago gives 5 <= 5, which is online, while 6 minutes gives offline.
     */
    public boolean isPersonaOnline(Persona persona) {
        if (persona == null) {
            return false;
        }
        ContactMethod jidContactMethod = persona.getJidContactMethod();
        if (jidContactMethod != null) {
            String address = jidContactMethod.getAddress();
            Boolean bool = null;
            XmppMessageWrapper xmppMessageWrapper = (XmppMessageWrapper) this.messageWrapper;
            // Without an XMPP client, context or session object, bool stays null and the answer
            // comes only from the last-seen time.
            if (!(xmppMessageWrapper.client == null || xmppMessageWrapper.client.getContext() == null || xmppMessageWrapper.client.getContext().getSessionObject() == null)) {
                // Unless this Boolean session property is true, the result is false and the
                // last-seen time is not consulted.
                Boolean bool2 = (Boolean) xmppMessageWrapper.client.getContext().getSessionObject().getProperty("ROASTER#ROASTER_SUCCESFULLY_POPULATED");
                if (bool2 == null || !bool2.booleanValue()) {
                    LogHelper.logDebug();
                    bool = Boolean.FALSE;
                } else {
                    BareJID bareJIDInstance = BareJID.bareJIDInstance(address);
                    try {
                        JaxmppCore client = xmppMessageWrapper.client;
                        PresenceStore presenceStore = null;
                        if (client != null) {
                            presenceStore = PresenceModule.getPresenceStore(client.getSessionObject());
                        }
                        if (presenceStore != null) {
                            Presence bestPresence = presenceStore.getBestPresence(bareJIDInstance);
                            if (bestPresence != null) {
                                bestPresence.getAsString();
                                LogHelper.logDebug();
                                Objects.toString(bestPresence.getType());
                                LogHelper.logDebug();
                                // Any best presence whose type is not unavailable counts as
                                // online.
                                bool = Boolean.valueOf(bestPresence.getType() != StanzaType.unavailable);
                            }
                        }
                    } catch (XMLException unused) {
                        String tag = AppInfo.TAG;
                        bool = null;
                    }
                    // Without presence, fall back to the roster subscription.
                    if (bool == null) {
                        RosterStore rosterStore = null;
                        JaxmppCore client = xmppMessageWrapper.client;
                        if (client != null) {
                            rosterStore = RosterModule.getRosterStore(client.getSessionObject());
                        }
                        if (rosterStore != null) {
                            RosterItem item = rosterStore.get(bareJIDInstance);
                            // A roster item with a "to" subscription but no presence means
                            // offline. A missing item, or one without that subscription, falls
                            // through to the last-seen test.
                            if (item != null && item.getSubscription().isTo()) {
                                bool = Boolean.FALSE;
                            }
                        } else {
                            // When there is no roster store, the result is offline.
                            bool = Boolean.FALSE;
                        }
                    }
                }
            }
            if (bool != null) {
                return bool.booleanValue();
            }
        }
        return minutesSinceLastSeen(persona) <= 5;
    }

    /**
     * Runs on the executor and ranks the people the user has frequent one-to-one conversations
     * with. Message counts are grouped by each conversation's member list, highest first. The top
     * ten addresses are resolved to contact methods and posted to every listener. With no database
     * or no logged-in user, listeners receive an empty list.
     */
    public void loadFrequentPeople() {
        Executor executor2 = this.executor;
        if (executor2 != null) {
            executor2.execute(new Runnable() {
                @Override
                public final void run() {
                    ArrayList arrayList = new ArrayList();
                    if (ContactManager.this.adEvents != null) {
                        UserService userService2 = ContactManager.this.userService;
                        if (userService2 != null && userService2.isLoggedIn()) {
                            AdEvents adEvents2 = ContactManager.this.adEvents;
                            ContactMethod jidContactMethod = ContactManager.this.userService.getUser().getCurrentPersona().getJidContactMethod();
                            ConversationDatabase conversationDatabase = (ConversationDatabase) adEvents2;
                            Objects.requireNonNull(conversationDatabase);
                            ArrayList addresses = new ArrayList();
                            List list = addresses;
                            SQLiteDatabase database = conversationDatabase.databaseManager.openDatabase();
                            if (database == null) {
                                conversationDatabase.databaseManager.closeDatabase();
                                LogHelper.logInfo();
                            } else {
                                Cursor cursor = null;
                                try {
                                    // getAddressCounts supplies a per-address number, and that
                                    // number is subtracted from the conversation's message count
                                    // below.
                                    HashMap<String, Integer> counts = conversationDatabase.getAddressCounts();
                                    cursor = database.rawQuery("SELECT Conversation.contact_methods, count(*) FROM Message INNER JOIN Conversation ON Message.conversation_id = Conversation.conversation_id GROUP BY Conversation.contact_methods ORDER BY count(*) DESC ",
                                            null);
                                    if (cursor.moveToFirst()) {
                                        int pos = 0;
                                        while (!cursor.isAfterLast()) {
                                            String string = cursor.getString(0);
                                            int messageCount = cursor.getInt(1);
                                            if (!TextUtils.isEmpty(string)) {
                                                Type type = new StringListType().type;
                                                // The contact_methods column holds a JSON list of
                                                // addresses. The user's own JID is removed so that
                                                // only the other members remain.
                                                ArrayList members = (ArrayList) new Gson().fromJson(string, type);
                                                members.remove(jidContactMethod.getAddress());
                                                members.size();
                                                LogHelper.logDebug();
                                                // Only one-to-one conversations count.
                                                if (members.size() == 1) {
                                                    int intValue;
                                                    if (counts.containsKey(members.get(0))) {
                                                        intValue = counts.get(members.get(0)).intValue();
                                                        LogHelper.logDebug();
                                                    } else {
                                                        intValue = 0;
                                                    }
                                                    // An address is kept only when its message count
                                                    // exceeds its address count by more than one. For
                                                    // example, 7 messages against 5 gives 2, which is
                                                    // kept, while 6 against 5 gives 1, which is dropped.
                                                    if (messageCount - intValue > 1) {
                                                        cursor.getInt(1);
                                                        LogHelper.logDebug();
                                                        // Inserting at pos and then incrementing it is the
                                                        // same as appending, so the list keeps the query's
                                                        // count-descending order.
                                                        addresses.add(pos, (String) members.get(0));
                                                        pos++;
                                                    }
                                                }
                                            }
                                            cursor.moveToNext();
                                        }
                                    }
                                } catch (Exception e) {
                                    LogHelper.logError();
                                } finally {
                                    conversationDatabase.databaseManager.closeDatabase();
                                    AppInfo.closeQuietly(cursor);
                                }
                                LogHelper.logDebug();
                                // Keeps only the first ten addresses, which are the ten with the
                                // most messages.
                                if (addresses.size() > 0 && addresses.size() > 10) {
                                    list = addresses.subList(0, 10);
                                }
                            }
                            float unused = ContactManager.refreshIntervalMs;
                            Objects.toString(list);
                            LogHelper.logDebug();
                            list.size();
                            LogHelper.logDebug();
                            if (list.size() > 0) {
                                for (String str : (List<String>) list) {
                                    // Addresses that getContactMethod cannot resolve are left out
                                    // of the posted list.
                                    ContactMethod contactMethod = ContactManager.this.getContactMethod(str);
                                    if (contactMethod != null) {
                                        arrayList.add(contactMethod);
                                    }
                                }
                            }
                        }
                    }
                    synchronized (ContactManager.this.listeners) {
                        for (ContactListener contactListener : ContactManager.this.listeners) {
                            ContactManager.this.dispatcher.post(new FrequentPeopleLoadedNotifier(contactListener, arrayList));
                        }
                    }
                }
            });
        }
    }

    /**
     * A flag of 0 resolves the address as a JID through a mode-2 entry, which may start a persona
     * lookup, and returns that entry's JID method. A flag of 1 returns a PSTN_MOBILE method for
     * the normalized address, with no persona or contact. Any other flag, or an exception while
     * reading the flag, returns null.
     */
    public ContactMethod getContactMethod(String address) {
        ContactMethod contactMethod = null;
        int smsDomainFlag;
        try {
            smsDomainFlag = JidUtil.getSmsDomainFlag(address);
        } catch (Exception unused) {
            LogHelper.logDebug();
            return null;
        }
        if (smsDomainFlag == 0) {
            Persona persona = findOrCreateContact(address, null, 2, null);
            if (persona != null) {
                contactMethod = persona.getJidContactMethod();
            }
        } else if (smsDomainFlag == 1) {
            contactMethod = getOrCreateContactMethod(null, JidUtil.normalizeAddress(address), ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        }
        return contactMethod;
    }

    /**
     * Collects the distinct JIDs the user knows, taken from loaded contacts, favorites owned by
     * the current persona, stored conversations and call logs. The user's own JID is removed at
     * the end. With no user the result is empty, and because the JIDs come from a HashSet their
     * order is unspecified.
     */
    public List<String> getAllJids() {
        HashSet hashSet = new HashSet();
        UserService userService2 = this.userService;
        User user = null;
        if (userService2 != null) {
            user = userService2.getUser();
        }
        if (user != null) {
            String address = user.getCurrentPersona().getJidContactMethod().getAddress();
            synchronized (this.dataLock) {
                if (this.contacts != null) {
                    // Iterates a copy, so the contact list's lock is not held while the methods
                    // are walked.
                    for (Contact contact : new ArrayList<>(this.contacts)) {
                        List<ContactMethod> contactMethods2 = contact.getContactMethods();
                        if (contactMethods2 != null) {
                            for (ContactMethod contactMethod : contactMethods2) {
                                if (contactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                                    hashSet.add(contactMethod.getAddress());
                                }
                            }
                        }
                    }
                }
                if (this.favorites != null) {
                    for (Favorite favorite : this.favorites) {
                        if (favorite.getContactMethodType().equals(ContactMethod.ContactMethodType.JID) && favorite.getOwner().equals(address)) {
                            hashSet.add(favorite.getContactAddress());
                        }
                    }
                }
            }
            AdEvents adEvents2 = this.adEvents;
            if (adEvents2 != null) {
                Persona currentPersona = user.getCurrentPersona();
                ConversationDatabase conversationDatabase = (ConversationDatabase) adEvents2;
                ArrayList<Conversation> conversations = conversationDatabase.loadConversations(currentPersona, this);
                if (conversations != null) {
                    for (Conversation conversation : conversations) {
                        List<ContactMethod> contactMethods3 = conversation.getContactMethods();
                        if (contactMethods3 != null) {
                            for (ContactMethod contactMethod2 : contactMethods3) {
                                if (contactMethod2.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                                    hashSet.add(contactMethod2.getAddress());
                                }
                            }
                        }
                    }
                }
                ArrayList<CallLog> callLogs = conversationDatabase.loadCallLogs(this);
                if (callLogs != null) {
                    for (CallLog callLog : callLogs) {
                        ContactMethod otherPartyContactMethod = callLog.getOtherPartyContactMethod();
                        if (otherPartyContactMethod != null && otherPartyContactMethod.getContactMethodType().equals(ContactMethod.ContactMethodType.JID)) {
                            hashSet.add(otherPartyContactMethod.getAddress());
                        }
                    }
                }
            }
            hashSet.remove(address);
        }
        return new ArrayList(hashSet);
    }

    /**
     * Delivers the list that was passed in to a single listener's onContactsUpdated.
     */
    public static final class ContactsUpdatedTask implements Runnable {
        public final ContactListener listener;
        public final List contacts;

        @Override
        public final void run() {
            this.listener.onContactsUpdated(this.contacts);
        }

        public ContactsUpdatedTask(ContactListener listener, List contacts) {
            this.listener = listener;
            this.contacts = contacts;
        }
    }

    /**
     * Posts one ContactsUpdatedTask for each listener, and every task carries the same list
     * reference.
     */
    public void notifyContactsUpdated(List<Contact> list) {
        synchronized (this.listeners) {
            for (ContactListener contactListener : this.listeners) {
                this.dispatcher.post(new ContactsUpdatedTask(contactListener, list));
            }
        }
    }

    public static final class ContactUpdatedTask implements Runnable {
        public final ContactListener listener;
        public final Contact contact;

        @Override
        public final void run() {
            this.listener.onContactUpdated(this.contact);
        }

        public ContactUpdatedTask(ContactListener listener, Contact contact) {
            this.listener = listener;
            this.contact = contact;
        }
    }

    /**
     * Posts one ContactUpdatedTask for each listener.
     */
    public void notifyContactUpdated(Contact contact) {
        synchronized (this.listeners) {
            for (ContactListener contactListener : this.listeners) {
                this.dispatcher.post(new ContactUpdatedTask(contactListener, contact));
            }
        }
    }

    /**
     * Each key is looked up in contactsByKey, and keys with no entry are ignored. Every contact
     * found gets the same current time in milliseconds as a string, the format
     * minutesSinceLastSeen parses. Each one gets its own update, followed by a single list update
     * if any contact was found.
     */
    public void updateLastSeen(List<String> list) {
        String valueOf = String.valueOf(System.currentTimeMillis());
        boolean z = false;
        for (String next : list) {
            Contact contact;
            synchronized (this.contactsByKey) {
                contact = this.contactsByKey.get(next);
            }
            if (contact != null) {
                ((ContactImpl) contact).setLastSeen(valueOf);
                notifyContactUpdated(contact);
                z = true;
            }
        }
        if (z) {
            notifyContactsUpdated(this.contacts);
        }
    }

    /**
     * Fetches one persona by JID and copies it into contact. linkedContact, if given, gets only
     * the last-seen value. On an authorization failure it logs the user out and notifies no one.
     */
    public static final class PersonaLookupTask implements Runnable {
        public final ContactManager manager;
        public final String jid;
        public final Contact contact;
        public final Contact linkedContact;

        /**
         * Reports linkedContact when the lookup had one, otherwise the contact that was filled.
         */
        public static final class PersonaContactUpdatedTask implements Runnable {
            public final PersonaLookupTask lookupTask;
            public final ContactListener listener;

            @Override
            public final void run() {
                ContactListener contactListener = this.listener;
                PersonaLookupTask personaLookupTask = this.lookupTask;
                Contact linked = personaLookupTask.linkedContact;
                contactListener.onContactUpdated(linked == null ? personaLookupTask.contact : linked);
            }

            public PersonaContactUpdatedTask(PersonaLookupTask lookupTask, ContactListener listener) {
                this.lookupTask = lookupTask;
                this.listener = listener;
            }
        }

        @Override
        public final void run() {
            // The pending entry is removed in finally, so it goes even when the lookup throws or
            // ends early on an authorization failure.
            try {
                lookUp();
            } finally {
                synchronized (this.manager.pendingLookups) {
                    this.manager.pendingLookups.remove(this.jid);
                }
            }
        }

        private void lookUp() {
            Response response;
            try {
                ApiProvider apiProvider = this.manager.apiProvider;
                if (apiProvider != null) {
                    response = ((GartabexApiClient) apiProvider).getPersonaByJid(this.jid);
                } else {
                    response = null;
                }
            } catch (GartabexAuthorizationException e) {
                e.printStackTrace();
                UserService userService = this.manager.userService;
                if (userService != null) {
                    userService.logout();
                }
                return;
            }
            // Fields are copied only when the body and its persona are both present. Any other
            // response is only logged, and no listener is notified.
            if (response != null && response.getResponseBody() != null && ((GetPersonaByJidResponse.PersonaData) response.getResponseBody()).getPersona() != null) {
                GetPersonaByJidResponse.Persona persona = ((GetPersonaByJidResponse.PersonaData) response.getResponseBody()).getPersona();
                ((ContactImpl) this.contact).setId(persona.getId());
                ((ContactImpl) this.contact).setFirstName(persona.getFirstName());
                ((ContactImpl) this.contact).setLastName(persona.getLastName());
                ((ContactImpl) this.contact).setDisplayName(persona.getDisplayName());
                ((ContactImpl) this.contact).setAvatarUrl(persona.getAvatarUrl());
                ((ContactImpl) this.contact).setSex(persona.getSex());
                ((ContactImpl) this.contact).setLastSeen(persona.getLastSeen());
                ((ContactImpl) this.contact).setUserName(persona.getHandle());
                Contact contact2 = this.linkedContact;
                if (contact2 != null) {
                    ((ContactImpl) contact2).setLastSeen(persona.getLastSeen());
                }
                synchronized (this.manager.listeners) {
                    for (ContactListener contactListener : this.manager.listeners) {
                        this.manager.dispatcher.post(new PersonaContactUpdatedTask(this, contactListener));
                    }
                }
            } else if (response != null && response.getResponseCode() == 0) {
                float unused = ContactManager.refreshIntervalMs;
                LogHelper.logDebug();
            } else {
                float unused2 = ContactManager.refreshIntervalMs;
                LogHelper.logDebug();
            }
        }

        public PersonaLookupTask(ContactManager manager, String jid, Contact contact, Contact linkedContact) {
            this.manager = manager;
            this.jid = jid;
            this.contact = contact;
            this.linkedContact = linkedContact;
        }
    }

    /**
     * Runs on the executor and posts the personas of cached methods that have a persona but no
     * device contact, which are people known only from the server. A persona appears once for each
     * qualifying method it holds, so it can occur more than once in the list.
     */
    public void notifyPersonasLoaded() {
        ExecutorService executorService = this.executor;
        if (executorService != null && !executorService.isShutdown()) {
            this.executor.execute(new Runnable() {
                @Override
                public final void run() {
                    List list = Collections.synchronizedList(new ArrayList<>());
                    synchronized (ContactManager.this.contactMethodsByAddress) {
                        for (ContactMethod contactMethod : (Collection<ContactMethod>) ContactManager.this.contactMethodsByAddress.values()) {
                            if (contactMethod.getContact() == null && contactMethod.getPersona() != null) {
                                list.add(contactMethod.getPersona());
                            }
                        }
                    }
                    synchronized (ContactManager.this.listeners) {
                        for (ContactListener contactListener : ContactManager.this.listeners) {
                            ContactManager.this.dispatcher.post(new PersonasLoadedNotifier(contactListener, list));
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the single cached method for an address, creating it if needed. Phone types other
     * than emergency numbers are normalized to E.164 first. When that fails, an "x@y" address
     * becomes "x". On a hit the method is added to persona, and persona2 and contact are set on it
     * when given. A PSTN method is upgraded to TPTN when TPTN is asked for, and it is never
     * changed the other way. A null address returns null.
     */
    public synchronized ContactMethod getOrCreateContactMethod(Persona persona, String address, ContactMethod.ContactMethodType contactMethodType, Persona persona2, Contact contact) {
        ContactMethod contactMethod;
        if (address == null) {
            return null;
        }
        if ((contactMethodType == ContactMethod.ContactMethodType.TPTN || contactMethodType == ContactMethod.ContactMethodType.PSTN_OTHER || contactMethodType == ContactMethod.ContactMethodType.PSTN_MOBILE || contactMethodType == ContactMethod.ContactMethodType.PSTN_WORK || contactMethodType == ContactMethod.ContactMethodType.PSTN_HOME) && !EmergencyNumbers.INSTANCE.isEmergencyNumber(address)) {
            String e164 = PhoneNumberHelper.toE164(address);
            if (e164 == null || e164.length() == 0) {
                if (address.contains("@")) {
                    address = address.split("@")[0];
                }
            } else {
                address = e164;
            }
        }
        // The new object is built before the cache is checked and is dropped on a hit. Only the
        // normalized address is used as the cache key.
        ContactMethodImpl contactMethodImpl2 = new ContactMethodImpl(address, contactMethodType, persona2, contact);
        synchronized (this.contactMethodsByAddress) {
            contactMethod = (ContactMethod) this.contactMethodsByAddress.get(contactMethodImpl2.getAddress());
        }
        if (contactMethod != null) {
            if (persona != null) {
                ((PersonaImpl) persona).addContactMethod(contactMethod);
            }
            if (persona2 != null) {
                ((ContactMethodImpl) contactMethod).setPersona(persona2);
            }
            if (contact != null) {
                ((ContactMethodImpl) contactMethod).setContact(contact);
            }
            if ((contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_HOME || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_MOBILE || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_WORK || contactMethod.getContactMethodType() == ContactMethod.ContactMethodType.PSTN_OTHER) && contactMethodType == ContactMethod.ContactMethodType.TPTN) {
                ((ContactMethodImpl) contactMethod).setContactMethodType(ContactMethod.ContactMethodType.TPTN);
            }
            return contactMethod;
        }
        if (contactMethodImpl2.isPstnType()) {
            ContactMethod contactMethod2;
            synchronized (this.contactMethodsByAddress) {
                contactMethod2 = (ContactMethod) this.contactMethodsByAddress.get(address);
            }
            if (contactMethod2 != null) {
                if (persona2 != null) {
                    ((ContactMethodImpl) contactMethod2).setPersona(persona2);
                }
                if (contact != null) {
                    ((ContactMethodImpl) contactMethod2).setContact(contact);
                }
                if (persona != null) {
                    ((PersonaImpl) persona).addContactMethod(contactMethod2);
                }
                return contactMethod2;
            }
        }
        // On a miss the new method is cached before it is attached to persona, so a later call
        // with the same address returns this same object.
        synchronized (this.contactMethodsByAddress) {
            this.contactMethodsByAddress.put(contactMethodImpl2.getAddress(), contactMethodImpl2);
        }
        if (persona != null) {
            ((PersonaImpl) persona).addContactMethod(contactMethodImpl2);
        }
        return contactMethodImpl2;
    }

    /**
     * Checks the address cache first. If it misses, the device contact's lookup key is found from
     * the raw address, or else from the number in national format. That contact's cached methods
     * are then searched for an address equal to the input, ignoring case. When no device contact
     * matches, the result is null.
     */
    public ContactMethod findContactMethod(String address) {
        if (address == null) {
            return null;
        }
        if (this.contactMethodsByAddress.containsKey(address)) {
            return (ContactMethod) this.contactMethodsByAddress.get(address);
        }
        String findLookupKey = ((ContactLookup) this.contactView).findLookupKey(address);
        if (findLookupKey == null && address.length() > 0) {
            ContactView view = this.contactView;
            String formatted = PhoneNumberHelper.formatNationalNumber(PhoneNumberUtil.getInstance(), PhoneNumberHelper.parseNumberDefault(address));
            findLookupKey = ((ContactLookup) view).findLookupKey(formatted);
        }
        if (findLookupKey == null || findLookupKey.isEmpty()) {
            return null;
        }
        // Mode 3 returns the cached entry for this lookup key, or a new empty one, without
        // starting a server lookup.
        Persona persona = findOrCreateContact(null, findLookupKey, 3, null);
        for (ContactMethod contactMethod : persona == null ? null : persona.getContactMethods()) {
            if (contactMethod.getAddress().equalsIgnoreCase(address)) {
                return contactMethod;
            }
        }
        return null;
    }
}
