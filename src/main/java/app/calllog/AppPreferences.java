/*
 * Persists app-wide settings in one private SharedPreferences file, and per-persona settings in
 * separate files opened on first use and cached by file name in prefsByName. Most reads go
 * straight to the shared file. Most writes go through the put helpers: on the main thread they
 * apply at once, and on any other thread the apply is posted to mainHandler, so a background write
 * lands later, in the order it was posted. Several settings are JSON blobs that are read into a
 * map, changed and written back whole. Two bundled raw resources are parsed with Gson on demand,
 * and destroy wipes the shared file but restores a fixed set of device preferences.
 */
package app.calllog;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorlavel.textplus.R;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.neovisionaries.i18n.CountryCode;
import com.gartabex.data.Persona;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.StickersResponse;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.LogHelper;
import com.gartabex.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads4.AppInfo;
import app.network.ServiceUrlBuilder;
import app.services.ConnectivityListener;
import app.settings.SettingsStore;

/**
 * Stores app related settings.
 * <p/>
 * {@link #getPrefsForPersona(com.gartabex.data.Persona)} can be used to retrieve
 * persona based {@link SharedPreferences}
 * <p/>
 */
public final class AppPreferences implements SettingsStore, ConnectivityListener {

    /**
     * Supplies the resources, the telephony service, the content resolver for the Android id, and
     * the persona preference files.
     */
    public final Context context;
    /**
     * The shared app-wide file; every get/put helper and destroy act on this file only, never on a
     * persona file.
     */
    public final SharedPreferences prefs;
    /**
     * Persona files keyed by file name. getPersonaPrefs synchronizes on this map, so concurrent
     * first lookups for a name open and store the file only once.
     */
    public final HashMap<String,SharedPreferences> prefsByName;
    /**
     * Notified on the caller's thread, and only from setTicketService; addListener skips a
     * listener that is already present by equals.
     */
    public final ArrayList<SettingsStore.PreferenceChangeListener> listeners;
    /**
     * Bound to the main looper. The put helpers and the persona setters post writes here when
     * called off the main thread, so those writes run on the main thread in the order they were
     * posted.
     */
    public final Handler mainHandler;

    /** The user service the registration form hands over before it signs a new account up. */
    public com.gartabex.user.UserService userService;

    /**
     * Opens the app preferences and resets a message signature that still holds the default text
     */
    public void setUserService(com.gartabex.user.UserService userService) {
        this.userService = userService;
    }

    /**
     * Order matters: prefs and mainHandler are assigned before the signature check, because
     * putString reads prefs and, off the main thread, posts through mainHandler. A stored
     * signature that equals the localized default text, compared ignoring case, is replaced with
     * an empty one; any other text is kept.
     */
    public AppPreferences(Context context) {
        new Gson();
        this.context = context;
        this.prefs = context.getSharedPreferences("com.gartabex.storage.app_prefs", Context.MODE_PRIVATE);
        prefsByName = new HashMap<String, SharedPreferences>();
        listeners = new ArrayList<SettingsStore.PreferenceChangeListener>();
        mainHandler = new Handler(Looper.getMainLooper());

        if(getMessageSignature().equalsIgnoreCase(context.getString(R.string.message_signature_default_text))){
            putString("pref_key_message_signature_text","");
        }
    }

    @Override
    public boolean hasAppToApp() {
        // A global flag read from the shared file; it is false until true is stored under its key.
        return getBoolean("com.gartabex.android.HAS_APP_TO_APP", false);
    }

    @Override
    public boolean hasAppToGroup() {
        return getBoolean("com.gartabex.android.HAS_APP_TO_GROUP", false);
    }

    /**
     * Persona-scoped: the flag goes to that persona's own file, not the shared one. Off the main
     * thread the apply is posted, so hasMessages may still return the old value right after this
     * call returns.
     */
    @Override
    public void setHasMessages(Persona persona, final boolean hasMessages) {
        final SharedPreferences prefs = getPrefsForPersona(persona);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putBoolean("com.gartabex.android.HAS_MESSAGES", hasMessages).apply();
                }
            });
        } else {
            prefs.edit().putBoolean("com.gartabex.android.HAS_MESSAGES", hasMessages).apply();
        }
    }

    @Override
    public boolean hasMessages(Persona persona) {
        // Reads the persona file directly and gives false when the flag was never set. The persona
        // must be non-null, because getPrefsForPersona dereferences it.
        return getPrefsForPersona(persona).getBoolean("com.gartabex.android.HAS_MESSAGES", false);
    }

    /**
     * Follows the same threading rule as setHasMessages; this flag lives in the persona file under
     * its own key.
     */
    @Override
    public void setHasCallLogs(Persona persona, final boolean hasCallLogs) {
        final SharedPreferences prefs = getPrefsForPersona(persona);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putBoolean("com.gartabex.android.HAS_CALL_LOGS", hasCallLogs).apply();
                }
            });
        } else {
            prefs.edit().putBoolean("com.gartabex.android.HAS_CALL_LOGS", hasCallLogs).apply();
        }
    }

    @Override
    public boolean hasCallLogs(Persona persona) {
        return getPrefsForPersona(persona).getBoolean("com.gartabex.android.HAS_CALL_LOGS", false);
    }

    @Override
    public boolean hasQueriedHistory(Persona persona) {
        // True once setQueriedHistory has run for this persona. destroy does not reset it, because
        // destroy clears only the shared file.
        return getPrefsForPersona(persona).getBoolean("com.gartabex.android.HAS_QUERIED_HISTORY_FROM_NETWORK", false);
    }

    @Override
    public void setQueriedHistory(Persona persona) {
        // Unlike most persona setters, this writes on the calling thread without posting; apply
        // still updates the in-memory value at once.
        getPrefsForPersona(persona).edit().putBoolean("com.gartabex.android.HAS_QUERIED_HISTORY_FROM_NETWORK", true).apply();
    }

    @Override
    public boolean hasQueriedCallLogHistory(Persona persona) {
        return getPrefsForPersona(persona).getBoolean("com.gartabex.android.HAS_QUERIED_CALL_LOG_HISTORY_FROM_NETWORK", false);
    }

    @Override
    public void setQueriedCallLogHistory(Persona persona) {
        final SharedPreferences preferences = getPrefsForPersona(persona);
        // Off the main thread, the work is handed to a CallLogSyncTask built with this persona's
        // file and posted. On the main thread, the flag is set to true directly.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new CallLogSyncTask(preferences));
        } else {
            preferences.edit().putBoolean("com.gartabex.android.HAS_QUERIED_CALL_LOG_HISTORY_FROM_NETWORK", true).apply();
        }
    }

    @Override
    public void setLastCallHistoryQueryTimestamp(Persona persona, final long time) {
        // Persona-scoped and posted when called off the main thread; the long is stored exactly as
        // given, with no unit check.
        final SharedPreferences preferences = getPrefsForPersona(persona);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    preferences.edit().putLong("KEY_PERSONA_LAST_CALL_HISTORY_QUERY_TIMESTAMP", time).apply();
                }
            });
        } else {
            preferences.edit().putLong("KEY_PERSONA_LAST_CALL_HISTORY_QUERY_TIMESTAMP", time).apply();
        }
    }

    /**
     * Same pattern as setLastCallHistoryQueryTimestamp, but under the key that
     * getHistoryQueryTimestamp reads.
     */
    @Override
    public void setLastHistoryQueryTimestamp(Persona persona, final long time) {
        final SharedPreferences preferences = getPrefsForPersona(persona);
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    preferences.edit().putLong("KEY_PERSONA_LAST_HISTORY_QUERY_TIMESTAMP", time).apply();
                }
            });
        } else {
            preferences.edit().putLong("KEY_PERSONA_LAST_HISTORY_QUERY_TIMESTAMP", time).apply();
        }
    }

    @Override
    public long getHistoryQueryTimestamp(Persona persona) {
        // Gives -1 when no timestamp was ever stored for this persona, so callers can tell "never
        // queried" apart from any real time.
        return getPrefsForPersona(persona).getLong("KEY_PERSONA_LAST_HISTORY_QUERY_TIMESTAMP", -1);
    }

    @Override
    public long getUserCallConnectedTime(){
        // Gives -1 until setUserCallConnectedTime stores a value in the shared file.
        return getLong("com.gartabex.android.USER_CALL_CONNECTED_TIME", -1);
    }

    @Override
    public void setUserCallConnectedTime(long time){
        putLong("com.gartabex.android.USER_CALL_CONNECTED_TIME", time);
    }

    /**
     * Required by an implemented interface; this store takes no action here, and onPause below is
     * the same.
     */
    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Returns a reference to the {@link SharedPreferences} under name supplied
     *
     * @param name string reference to persona application preferences
     * @return the persona app preferences
     */
    public SharedPreferences getPersonaPrefs(String name) {
        // The whole check-then-put runs inside the lock, so two threads asking for the same new
        // name get the same instance, and the map is never read while it is being changed.
        synchronized (prefsByName) {
            SharedPreferences personaPrefs = prefsByName.get(name);
            if (personaPrefs == null) {
                // MODE_PRIVATE limits the file to this app. The name is used exactly as given, so
                // every distinct string maps to its own file.
                personaPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                prefsByName.put(name, personaPrefs);
            }
            return personaPrefs;
        }
    }

    public SharedPreferences getPrefsForPersona(Persona persona) {
        // The file name is whatever JidUtil.toJid returns for the persona's JID contact method. To
        // read what the persona setters wrote, getTicketGranting and getTicketService must be
        // passed that same string. A null persona throws NullPointerException here.
        return getPersonaPrefs(JidUtil.toJid(persona.getJidContactMethod()));
    }

    /**
     * Return the currently supplied message signature
     *
     * @return String
     */
    @Override
    public String getMessageSignature() {

        return getString("pref_key_message_signature_text", "");
    }

    /**
     * Sets the user message signature value
     *
     * @param signature
     */
    @Override
    public void setMessageSignature(String signature) {

        putString("pref_key_message_signature_text", signature);
    }

    /**
     * Returns true if message signature should be supplied at the end of a message
     *
     * @return boolean
     */
    @Override
    public boolean isMessageSignatureEnabled() {

        return getBoolean("com.gartabex.android.IS_MESSAGE_SIGNATURE_ENABLED", false);
    }

    /**
     * Sets value as to whether or not a message signature will be supplied at the end of a message
     *
     * @param isEnabled
     */
    @Override
    public void setMessageSignatureEnabled(boolean isEnabled) {

        putBoolean("com.gartabex.android.IS_MESSAGE_SIGNATURE_ENABLED", isEnabled);
    }

    @Override
    public String getTicketGranting(String name) {
        // Looks the file up by its raw name rather than by persona; gives null when nothing was
        // stored there.
        SharedPreferences preferences = getPersonaPrefs(name);
        return preferences.getString("com.gartabex.android.ticket_granting", null);
    }

    @Override
    public void setTicketGranting(Persona preferences, final String ticketgranting) {
        // The parameter named preferences is a Persona. The write is posted when called off the
        // main thread, so a getTicketGranting call right after may still see null.
        final SharedPreferences prefs = getPrefsForPersona(preferences);

        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putString("com.gartabex.android.ticket_granting", ticketgranting).apply();
                }
            });
        } else {
            prefs.edit().putString("com.gartabex.android.ticket_granting", ticketgranting).apply();
        }
    }

    @Override
    public String getTicketService(String name) {
        SharedPreferences preferences = getPersonaPrefs(name);
        return preferences.getString("com.gartabex.android.ticket_service", null);
    }

    /**
     * Stores the service ticket and notifies the registered listeners
     */
    @Override
    public void setTicketService(Persona preferences, final String ticketservice) {
        LogHelper.logDebug();
        final SharedPreferences prefs = getPrefsForPersona(preferences);
        // Applied on the calling thread and never posted, so the in-memory value is already
        // updated when the listeners below run, and they can read it through getTicketService.
        prefs.edit().putString("com.gartabex.android.ticket_service", ticketservice).apply();
        // Listeners run in registration order on the current thread. The list is iterated
        // directly, so a callback must not call addListener during this loop, or iteration throws
        // ConcurrentModificationException.
        for (SettingsStore.PreferenceChangeListener listener : listeners) {
            listener.onPreferenceChanged();
        }
    }

    @Override
    public String getPersonaProductTranslations(Persona preferences) {
        SharedPreferences prefs = getPrefsForPersona(preferences);
        return prefs.getString("com.gartabex.android.PERSONA_PRODUCT_TRANSLATIONS", null);
    }

    @Override
    public void setPersonaProductTranslations(Persona preferences, String translations) {
        final SharedPreferences prefs = getPrefsForPersona(preferences);
        // The posted Runnable captures this final copy; the main-thread branch writes the
        // parameter, which holds the same string.
        final String finalTranslations = translations;
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putString("com.gartabex.android.PERSONA_PRODUCT_TRANSLATIONS", finalTranslations).apply();
                }
            });
        } else {
            prefs.edit().putString("com.gartabex.android.PERSONA_PRODUCT_TRANSLATIONS", translations).apply();
        }
    }

    @Override
    public String getLoggedInUser() {
        return getString("com.gartabex.loggedInUser", null);
    }

    @Override
    public void setLoggedInUser(String loggedInUser) {
        putString("com.gartabex.loggedInUser", loggedInUser);
    }

    /**
     * @return identifier of the last logged in persona
     */
    @Override
    public String getLastLoggedInPersona() {
        // Holds the JID string stored by setLastLoggedInPersona, or null before any login was
        // recorded.
        return prefs.getString("com.gartabex.android.LAST_LOGGED_IN_PERSONA_IDENTIFIER", null);
    }

    @Override
    public void setLastLoggedInPersona(Persona persona) {
        // Stores the same JidUtil.toJid string that serves as the persona's file name, so the
        // value can be passed to getPersonaPrefs to reopen that persona's file.
        prefs.edit().putString("com.gartabex.android.LAST_LOGGED_IN_PERSONA_IDENTIFIER", JidUtil.toJid(persona.getJidContactMethod())).apply();
    }

    /**
     * Indicates whether the lock screen should be bypassed
     *
     * @return boolean
     */
    @Override
    public boolean isBypassLockScreen() {

        // If the value is not found, then we will return true to bypass
        return getBoolean("com.gartabex.android.BYPASS_LOCK_SCREEN", true);
    }

    /**
     * Changes the user preference to bypass the lock screen
     *
     * @param enabled
     */
    @Override
    public void setBypassLockScreen(boolean enabled) {

        putBoolean("com.gartabex.android.BYPASS_LOCK_SCREEN", enabled);
    }

    /**
     * Acts as method for determining whether headsup notifications should be displayed
     *
     * @return boolean
     */
    @Override
    public boolean isHeadsUpEnabled() {

        // Defaults to true when nothing is stored; destroy reads this value before clearing and
        // stores it again afterwards.
        return getBoolean("com.gartabex.android.HEADS_UP_ENABLED", true);
    }

    /**
     * Changes the user preference heads up notifications setting
     *
     * @param enabled
     */
    @Override
    public void setHeadsUpEnabled(boolean enabled) {

        putBoolean("com.gartabex.android.HEADS_UP_ENABLED", enabled);
    }

    /**
     * Indicates whether the user preference to wake the screen is true or false
     *
     * @return boolean
     */
    @Override
    public boolean isWakeScreen() {

        // The key lacks the usual pref_key_ prefix. setWakeScreen uses the same string, so both
        // must stay identical for the value to round-trip.
        return prefs.getBoolean("pre_key_wake_screen", false);
    }

    /**
     * Changes the user preference to wake the screen
     *
     * @param enabled
     */
    @Override
    public void setWakeScreen(boolean enabled) {

        // Writes directly through the editor on the calling thread, not through putBoolean, so it
        // is never posted.
        prefs.edit().putBoolean("pre_key_wake_screen", enabled).apply();
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        prefs.edit().putBoolean("pref_key_enable_notifications", enabled).apply();
    }

    @Override
    public boolean isNotificationsEnabled() {
        // Defaults to true, so notifications stay on until they are turned off; destroy keeps this
        // value.
        return prefs.getBoolean("pref_key_enable_notifications", true);
    }

    @Override
    public boolean isEntitlementCheckEnabled() {
        // Gives true whenever nothing is stored under the key.
        return prefs.getBoolean("pref_key_entitlement_check_on_off", true);
    }


    /**
     * @return current theme name
     */
    @Override
    public String getThemeName() {
        // The fallback comes from the default_theme string resource, so it follows the device's
        // resource configuration while nothing is stored. destroy does not restore the theme, so
        // it falls back to this default after a wipe.
        return prefs.getString("pref_key_theme_check_on_off", context.getResources().getString(R.string.default_theme));
    }

    /**
     * @param themeName name of the theme.
     */
    @Override
    public void setThemeName(String themeName) {
        putString("pref_key_theme_check_on_off", themeName);
    }

    /**
     * @return fabColor key of fab color being used.
     */
    @Override
    public String getFabColor() {
        // Falls back to the fab_color_key_default string resource; like the theme, destroy does
        // not keep it.
        return prefs.getString("pref_key_fab_color", context.getResources().getString(R.string.fab_color_key_default));
    }

    /**
     * @param fabColor key of fab color to use.
     */
    @Override
    public void setFabColor(String fabColor){
        putString("pref_key_fab_color", fabColor);
    }

    @Override
    public boolean isSingleTicketCheckEnabled() {
        return prefs.getBoolean("pref_key_single_ticket_check_on_off", true);
    }

    @Override
    public void setSingleTicketCheckEnabled(boolean enabled) {
        // Written through putInt's sibling putBoolean, so the write is posted when called off the
        // main thread.
        putBoolean("pref_key_single_ticket_check_on_off", enabled);
    }

    /** Whether incoming calls are accepted: 2 allowed, 1 not (allowed until set). */
    @Override
    public int getIncomingCallsPermission() {
        return getInt("pref_key_incoming_calls_permission", 2);
    }

    @Override
    public void setIncomingCallsPermission(int permission) {
        putInt("pref_key_incoming_calls_permission", permission);
    }

    @Override
    public void setVibrateEnabled(boolean enabled) {
        // Written directly on the calling thread; destroy restores it through this same method.
        prefs.edit().putBoolean("pref_key_enable_vibrate", enabled).apply();
    }

    @Override
    public boolean isVibrateEnabled() {
        // Defaults to true; destroy reads it before clearing and writes it back afterwards.
        return prefs.getBoolean("pref_key_enable_vibrate", true);
    }

    @Override
    public void setVibrateRinging(boolean enabled) {
        putBoolean("pref_key_enable_vibrate_ringing", enabled);
    }

    @Override
    public void setRingtone(String ringtoneUri) {
        // The value is stored as given; an empty value is not restored by destroy, which skips
        // empty ringtones.
        putString("pref_key_ringtone", ringtoneUri);
    }

    @Override
    public boolean isVibrateRingingEnabled() {
        return getBoolean("pref_key_enable_vibrate_ringing", true);
    }

    /**
     * @return the stored ringtone, or the bundled standard ringtone if none is stored
     */
    @Override
    public String getRingtone() {
        // Builds an android.resource URI from the package name and the numeric raw resource id of
        // the bundled ringtone. That URI is the default when no ringtone is stored, so a caller
        // always gets a non-empty value.
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + context.getPackageName() + "/" + R.raw.standard_ringtone);
        if (uri != null) {
            return getString("pref_key_ringtone", uri.toString());
        } else {
            return getString("pref_key_ringtone", context.getString(R.string.ringtone_none));
        }
    }

    @Override
    public void setTextTone(String textTone) {
        prefs.edit().putString("pref_key_text_tone", textTone).apply();
    }

    @Override
    public String getTextTone() {
        String packageName = context.getApplicationContext().getPackageName();
        // Gives an empty string when no text tone is stored.
        return prefs.getString("pref_key_text_tone", "");
    }

    /**
     * Stores the country code, falling back to US when it is not a valid code
     *
     * @param countryCode
     */
    @Override
    public void setCountryCode(String countryCode) {
        try {
            // CountryCode.valueOf is the enum's own lookup, so it accepts only an exact constant
            // name such as US or DE. Lower-case or unknown codes throw IllegalArgumentException,
            // and US is stored instead. A null code throws NullPointerException, which this catch
            // does not handle.
            CountryCode.valueOf(countryCode);
            putString("pref_key_country_code", countryCode);
        } catch (IllegalArgumentException e) {
            LogHelper.logError();
            putString("pref_key_country_code", CountryCode.US.toString());
        }
    }

    /**
     * Returns the user's country, else the sim card country, else US
     *
     * @param userservice
     */
    @Override
    public CountryCode getCountryCode(UserService userservice) {
        // Precedence is the user's country if a user is loaded, then the SIM country, then
        // US.
        String country = "US";
        // Worked cases: a logged-in user with country DE gives DE. A logged-in user with an empty
        // country and a SIM reporting fr gives FR. A null service goes straight to the SIM check.
        // With no usable SIM, the result stays US.
        if (userservice != null) {
            if (userservice.isLoggedIn() && !StringUtils.isEmpty(userservice.getUser().getCountry())) {
                country = userservice.getUser().getCountry();
            } else if (!StringUtils.isEmpty(getSimCountryIso())) {
                country = getSimCountryIso();
            }
        } else if (!StringUtils.isEmpty(getSimCountryIso())) {
            country = getSimCountryIso();
        }

        try {
            // The chosen string must be an exact enum constant name; any failure here, such as an
            // unknown code, falls back to US.
            return CountryCode.valueOf(country);
        } catch (Exception e) {
            LogHelper.logError();
            return CountryCode.valueOf("US");
        }
    }

    /**
     * Algorithm determines what the current country iso value is within the sim card
     *
     * @return The current sim card country iso in string value
     */
    public String getSimCountryIso() {
        // Returns an empty string when there is no context, no telephony service or no SIM
        // country, so callers test with isEmpty. The value is upper-cased with Locale.ROOT so it
        // matches CountryCode constant names whatever the device locale is.
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                if (!TextUtils.isEmpty(telephonyManager.getSimCountryIso())) {

                    return telephonyManager.getSimCountryIso().toUpperCase(Locale.ROOT);
                }
            }
        }

        return "";
    }

    @Override
    public void setAddressBookCountryCode(String countryCode) {
        putString("pref_key_address_book_country_code", countryCode);
    }

    /**
     * @return the stored address book country, defaulting to the locale's country
     */
    @Override
    public String getAddressBookCountryCode() {
        // Without a context the fallback is US. Otherwise it is the country of the current
        // configuration locale, which is empty for a locale with no country; destroy then skips
        // restoring it.
        if (context == null) {
            return getString("pref_key_address_book_country_code", "US");
        }

        return getString("pref_key_address_book_country_code",
                context.getResources().getConfiguration().locale.getCountry());
    }

    @Override
    public void setImsi(String imsi) {
        // Stored in the shared file and not restored by destroy, so getImsi returns an empty
        // string after a wipe.
        putString("pref_key_imsi", imsi);
    }

    @Override
    public String getImsi() {
        return prefs.getString("pref_key_imsi", "");
    }

    @Override
    public void setInvitePrompt(boolean enabled) {
        putBoolean("pref_key_invite_prompt", enabled);
    }

    @Override
    public boolean isInvitePromptEnabled() {
        return getBoolean("pref_key_invite_prompt", true);
    }

    @Override
    public void setSimSerial(String deviceSerial) {
        putString("pref_key_sim_serial", deviceSerial);
    }

    @Override
    public String getSimSerial() {
        return prefs.getString("pref_key_sim_serial", "");
    }

    @Override
    public void setQuickReplyEnabled(boolean enabled) {

        prefs.edit().putBoolean("pref_key_enable_quick_reply", enabled).apply();
    }


    @Override
    public boolean isQuickReplyEnabled() {
        return prefs.getBoolean("pref_key_enable_quick_reply", true);
    }

    @Override
    public boolean isWelcomeImojiMessageViewed() {
        return prefs.getBoolean("pref_key_welcome_imoji_message_viewed", false);
    }

    @Override
    public void saveWelcomeImojiMessageViewed(boolean viewed) {
        // Written directly on the calling thread, not posted.
        prefs.edit().putBoolean("pref_key_welcome_imoji_message_viewed", viewed).apply();
    }

    @Override
    public void setSmartReplyEnabled(boolean isEnabled) {

        putBoolean("pref_key_is_smart_reply_enabled", isEnabled);
    }

    @Override
    public boolean isSmartReplyEnabled() {

        // If the value is not found, then we will return true to enable smart reply
        return getBoolean("pref_key_is_smart_reply_enabled", true);
    }

    @Override
    public boolean hasDisplayedFreshInstallPush() {
        return getBoolean("com.gartabex.android.FRESH_INSTALL_NOTIFICATION", false);
    }

    @Override
    public void setFreshInstallPushDisplayed(boolean enabled) {
        // destroy reads this flag before clearing and restores it, so a wipe does not make the
        // fresh-install push look undisplayed.
        putBoolean("com.gartabex.android.FRESH_INSTALL_NOTIFICATION", enabled);
    }

    @Override
    public void setAdmobRewardedFailures(boolean isEnabled) {

        putBoolean("pref_key_force_admob_rewarded_failures", isEnabled);
    }

    @Override
    public boolean isAdmobRewardedFailures() {

        // If the value is not found, then we will return false to disable failures from showing
        return getBoolean("pref_key_force_admob_rewarded_failures", false);
    }


    @Override
    public boolean isEmojiReplacementEnabled() {

        // If the value is not found, then we will return true to enable emoji replacement
        return getBoolean("pref_key_is_emoji_replacement_enabled", true);
    }

    @Override
    public void setEmojiReplacementEnabled(boolean isEnabled) {

        putBoolean("pref_key_is_emoji_replacement_enabled", isEnabled);
    }

    @Override
    public void setEmptyPushToken(boolean forceEmptyToken) {

        putBoolean("pref_key_force_empty_push_token", forceEmptyToken);
    }

    @Override
    public boolean isForceEmptyPushToken() {

        return getBoolean("pref_key_force_empty_push_token", false);
    }

    @Override
    public void setInvalidPushToken(boolean forceInvalidToken) {

        putBoolean("pref_key_force_invalid_push_token", forceInvalidToken);
    }

    @Override
    public boolean isForceInvalidPushToken() {

        return getBoolean("pref_key_force_invalid_push_token", false);
    }

    @Override
    public boolean hasSentFirstSticker() {
        return getBoolean("com.gartabex.android.FIRST_STICKER_SENT", false);
    }

    @Override
    public void markFirstStickerSent() {
        // Stores true once; nothing in this class writes false, apart from destroy erasing the
        // key.
        putBoolean("com.gartabex.android.FIRST_STICKER_SENT", true);
    }

    /**
     * Counts one more sticker sent from the tray
     */
    @Override
    public void incrementStickersSent() {
        // Reads the count from the shared file and writes back one more, e.g. 4 becomes 5. A
        // missing key counts as 0, so the first call stores 1.
        putInt("com.gartabex.android.STICKERS_SENT_COUNT", getInt("com.gartabex.android.STICKERS_SENT_COUNT", 0) + 1);
    }

    @Override
    public boolean isFirstTimeStickerPreview() {
        return getBoolean("com.gartabex.android.FIRST_TIME_STICKER_PREVIEW", false);
    }

    @Override
    public void markStickerPreviewShown() {
        // Sets the flag to true, so isFirstTimeStickerPreview returns true afterwards.
        putBoolean("com.gartabex.android.FIRST_TIME_STICKER_PREVIEW", true);
    }

    /**
     * @return Whether this is the first time the sticker tab is being opened. Default is true
     */
    @Override
    public boolean isVisitingStickerTrayFirstTime() {
        return getBoolean("com.gartabex.android.VISITING_STICKER_TRAY_FIRST_TIME", true);
    }

    /**
     * Marks the sticker tray as visited
     */
    @Override
    public void markVisitingStickerTray() {
        // Stores false, so isVisitingStickerTrayFirstTime returns false from then on. destroy does
        // not restore it, so it becomes true again after a wipe.
        putBoolean("com.gartabex.android.VISITING_STICKER_TRAY_FIRST_TIME", false);
    }

    /**
     * Returns true if the user preference for neverSimAlertViewed is set
     *
     * @return
     */
    @Override
    public boolean isNeverSimAlertViewed() {
        return getBoolean("com.gartabex.android.GARTABEX_GO_SIM_ALERT_ACTIVITY_VIEWED", false);
    }

    @Override
    public void setShowNoBalanceAlert(boolean value) {
        putBoolean("com.gartabex.android.SHOW_NO_BALANCE_ALERT", value);
    }

    @Override
    public boolean isNoBalanceAlertShown() {
        // Reads the same key that setShowNoBalanceAlert writes, defaulting to true.
        return getBoolean("com.gartabex.android.SHOW_NO_BALANCE_ALERT", true);
    }

    @Override
    public void setEmojiTonesVisible(boolean visible) {
        putBoolean("com.gartabex.android.EMOJI_TONES_VISIBLE", visible);
    }

    @Override
    public String getEmojitonesEtag() {
        return getString("com.gartabex.android.EMOJITONES_ETAG", "");
    }

    @Override
    public void setEmojitonesEtag(String etag) {
        putString("com.gartabex.android.EMOJITONES_ETAG", etag);
    }

    @Override
    public String getEmojitonesRawData() {
        return getString("com.gartabex.android.EMOJITONES_RAW_DATA", null);
    }

    @Override
    public void setEmojitonesRawData(String emojitonesRawData) {
        putString("com.gartabex.android.EMOJITONES_RAW_DATA", emojitonesRawData);
    }

    @Override
    public long getEmojitonesTimestamp() {
        // A value of 0 means no emojitones timestamp was stored.
        return getLong("com.gartabex.android.EMOJITONES_TIMESTAMP", 0L);
    }

    @Override
    public void setEmojitonesTimestamp(long timestamp) {
        putLong("com.gartabex.android.EMOJITONES_TIMESTAMP", timestamp);
    }

    @Override
    public long getProductsLoadedTimestamp() {
        return getLong("com.gartabex.android.PRODUCTS_LOADED_TIMESTAMP", 0);
    }

    @Override
    public long getStickersTimestamp() {
        return getLong("com.gartabex.android.STICKERS_TIMESTAMP", 0L);
    }

    /**
     * Reads the bundled stickers configuration
     *
     * @return StickersEntitlement, or null if it could not be parsed
     */
    @Override
    public StickersResponse.StickersEntitlement loadStickersEntitlement() {
        // Stays null unless the resource is both read and parsed, so a failure returns null
        // instead of throwing.
        StickersResponse.StickersEntitlement fullDataSet = null;

        StringBuilder builder = new StringBuilder();
        BufferedReader rawReader = null;

        // Without a context or its resources nothing is read, and the builder stays empty.
        if (context != null && context.getResources() != null) {
            try {
                InputStream stickersInputStream = context.getResources()
                        .openRawResource(R.raw.stickers_config);

                if (stickersInputStream != null) {
                    // The stream is decoded with the platform default charset and read line by
                    // line.
                    rawReader = new BufferedReader(new InputStreamReader(stickersInputStream));

                    String line;
                    while ((line = rawReader.readLine()) != null) {
                        // Lines are joined with no separator. JSON needs no line breaks between
                        // tokens, so the parse is unaffected unless a string value itself spans
                        // lines.
                        builder.append(line);
                    }
                }
            } catch (IOException exception) {
                // Each caught failure ends the read; whatever the builder already holds still goes
                // to the parser below.
                String tag = AppInfo.TAG;
            } catch (Resources.NotFoundException exception) {
                String tag = AppInfo.TAG;
            } catch (OutOfMemoryError exception) {
                String tag = AppInfo.TAG;
            } finally {
                // Closing the reader also closes the raw resource stream it wraps. The finally
                // block runs on success and after each caught failure.
                if (rawReader != null) {
                    try {
                        rawReader.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        Gson parser = new Gson();
        try {
            // An empty builder left by a failed read parses to null, so null is returned whenever
            // the resource could not be read or parsed.
            // The bundled catalogue names its images under the app's default backend
            // (http://127.0.0.1:8080/); they follow the backend setting as every service URL does
            // (ServiceUrlBuilder.useBackend).
            String backend = System.getProperty("gartabex.backend.url", ServiceUrlBuilder.backendUrl);
            // The gartabex.backend.url system property, when set, takes precedence over
            // ServiceUrlBuilder.backendUrl. A value without a trailing slash gets one appended, so
            // the replacement always ends in exactly one slash and the catalogue's paths after the
            // prefix still join correctly.
            String json = builder.toString().replace("http://127.0.0.1:8080/", backend.endsWith("/") ? backend : backend + "/");
            // Gson maps the JSON onto StickersEntitlement. Malformed JSON throws inside the try,
            // is logged, and leaves fullDataSet null.
            fullDataSet = parser.fromJson(json, StickersResponse.StickersEntitlement.class);
        } catch (Exception e) {
            LogHelper.logError();
        }

        return fullDataSet;
    }

    @Override
    public void saveAppVersion() {
        // Stores the installed version code under the key that isAppUpdated compares against.
        // getAppVersion and setAppVersion use a separate key and never see this value.
        putInt("com.gartabex.android.APP_VERSION", AppInfo.getVersionCode(context));
    }

    @Override
    public int getAppVersion() {
        // Integer.MIN_VALUE marks "never stored", a value below any positive version code.
        return getInt("pref_key_app_version", Integer.MIN_VALUE);
    }

    @Override
    public void setAppVersion(int appVersion) {
        putInt("pref_key_app_version", appVersion);
    }

    @Override
    public boolean hasGifOptIn(Persona persona) {
        // Persona-scoped. Once setGifOptIn has run it stays true for that persona, and destroy
        // does not touch it.
        return getPrefsForPersona(persona).getBoolean("com.gartabex.android.GIF_HAS_BEEN_OPT_IN", false);
    }

    @Override
    public void setGifOptIn(Persona persona) {
        // Written on the calling thread without posting, unlike most persona setters.
        getPrefsForPersona(persona).edit().putBoolean("com.gartabex.android.GIF_HAS_BEEN_OPT_IN", true).apply();
    }

    @Override
    public boolean isFrequentContacted() {

        // By default we're going to show frequent contacts
        return getBoolean("com.gartabex.android.FREQUENT_CONTACTED", true);
    }

    @Override
    public void setFrequentContacted(boolean isFrequentContacted) {

        putBoolean("com.gartabex.android.FREQUENT_CONTACTED", isFrequentContacted);
    }

    @Override
    public void markLocationUsagePrompted() {

        putBoolean("com.gartabex.android.LOCATION_USAGE_PROMPT", true);
    }

    @Override
    public boolean isLocationUsagePromptShown() {

        return getBoolean("com.gartabex.android.LOCATION_USAGE_PROMPT", false);
    }

    @Override
    public void markNoBalanceInfoSeen() {
        putBoolean("com.gartabex.android.HAS_SEEN_NO_BALANCE_INFORMATION_ONCE", true);
    }

    @Override
    public boolean hasSeenNoBalanceInfo() {
        return getBoolean("com.gartabex.android.HAS_SEEN_NO_BALANCE_INFORMATION_ONCE", false);
    }

    /**
     * Returns the device id stored for the persona, generating and storing one if none exists
     *
     * @return String
     */
    @Override
    public String getDeviceId(Persona persona) {
        // With no persona nothing is stored. The result is the Android id, or a new random UUID on
        // every call when there is no Android id.
        if (persona == null) {
            return generateDeviceId();
        }
        SharedPreferences preferences = getPrefsForPersona(persona);
        String appInstanceId = preferences.getString("com.gartabex.android.DEVICE_ID_PERSONA", "");
        // A missing or empty stored id triggers generation. The new id is applied on the calling
        // thread and is visible to the next read at once, so later calls return the same value.
        if (TextUtils.isEmpty(appInstanceId)) {
            appInstanceId = generateDeviceId();
            preferences.edit().putString("com.gartabex.android.DEVICE_ID_PERSONA", appInstanceId).apply();
        }
        return appInstanceId;
    }

    @Override
    public int getDevicePushType() {
        // Gives 2 when no push type was stored; destroy keeps the stored value.
        return getInt("com.gartabex.android.USER_DEVICE_PUSHTYPE", 2);
    }

    /**
     * @param pushType
     */
    @Override
    public void setDevicePushType(int pushType) {
        putInt("com.gartabex.android.USER_DEVICE_PUSHTYPE", pushType);
    }

    @Override
    public boolean isInChatRewardedPrompt() {

        return getBoolean("com.gartabex.android.KEY_IN_CHAT_REWARDED_PROMPT", true);
    }

    @Override
    public void setInChatRewardedPrompt(boolean shouldShow) {

        putBoolean("com.gartabex.android.KEY_IN_CHAT_REWARDED_PROMPT", shouldShow);
    }

    /**
     * The signed-in user as the server last sent it (JSON), kept so the session can restore the
     * user at the next start; null clears it.
     */
    @Override
    public void setCachedUserJson(String userJson) {
        putString("com.gartabex.android.CACHED_USER_JSON", userJson);
    }

    @Override
    public String getCachedUserJson() {
        return prefs.getString("com.gartabex.android.CACHED_USER_JSON", null);
    }

    /**
     * The account id (push token) this device was last registered with at the backend, "" when
     * none.
     */
    @Override
    public String getRegisteredAccountId() {
        return prefs.getString("com.gartabex.android.REGISTERED_ACCOUNT_ID", "");
    }

    @Override
    public void setRegisteredAccountId(String accountId) {
        putString("com.gartabex.android.REGISTERED_ACCOUNT_ID", accountId);
    }

    /** The app version code the device was registered with. */
    @Override
    public int getRegisteredVersionCode() {
        // Gives 0 when no registration was recorded; destroy clears it, so it reads 0 again after
        // a wipe.
        return getInt("com.gartabex.android.REGISTERED_VERSION_CODE", 0);
    }

    @Override
    public void setRegisteredVersionCode(int versionCode) {
        putInt("com.gartabex.android.REGISTERED_VERSION_CODE", versionCode);
    }

    /**
     * The outcome of the last login (Integer.MIN_VALUE once the session is cleared at logout).
     */
    @Override
    public void setLoginStatusCode(int statusCode) {
        putInt("com.gartabex.android.LOGIN_STATUS_CODE", statusCode);
    }

    /** Whether the signed-in session was cleared (logout). */
    @Override
    public void setSessionCleared(boolean cleared) {
        // Stored through putBoolean, so the write is posted when called off the main thread.
        putBoolean("com.gartabex.android.SESSION_CLEARED", cleared);
    }

    /** The identifier this install registers its device under, kept once ensureDeviceInfo stored it. */
    @Override
    public String getDeviceIdentifier() {
        // Until ensureDeviceInfo stores an identifier, each call generates a value without storing
        // it. With an Android id that value is the same every time; without one, each call returns
        // a new random UUID.
        String identifier = prefs.getString("com.gartabex.android.DEVICE_IDENTIFIER", null);
        return TextUtils.isEmpty(identifier) ? generateDeviceId() : identifier;
    }

    @Override
    public void ensureDeviceInfo() {
        // Stores an identifier only when none exists, so an existing one is never replaced. Off
        // the main thread the write is posted, and getDeviceIdentifier keeps generating until the
        // main thread has run that write.
        if (TextUtils.isEmpty(prefs.getString("com.gartabex.android.DEVICE_IDENTIFIER", null))) {
            putString("com.gartabex.android.DEVICE_IDENTIFIER", generateDeviceId());
        }
    }

    /** Before a device update: the identifier is stored and the current version code kept. */
    @Override
    public void prepareDeviceUpdate() {
        // ensureDeviceInfo runs first so the identifier exists. saveAppVersion then records the
        // installed version under the key isAppUpdated reads, so isAppUpdated gives false once
        // both writes are applied.
        ensureDeviceInfo();
        saveAppVersion();
    }

    @Override
    public void savePhoneNumber(String phoneNumber) {
        putString("com.gartabex.android.DEVICE_PHONE_NUMBER", phoneNumber);
    }

    /** The name the persona's device goes by at the server: its stored device id. */
    @Override
    public String getPersonaAlias(Persona persona) {
        // Delegates to getDeviceId, so the first call for a persona also stores that persona's id
        // in its file.
        return getDeviceId(persona);
    }

    @Override
    public boolean isNewLogin() {
        // True until setLoginHandled(true) is stored. destroy erases the key, so the next login
        // counts as new again.
        return !getBoolean("com.gartabex.android.LOGIN_HANDLED", false);
    }

    @Override
    public void setLoginHandled(boolean handled) {
        putBoolean("com.gartabex.android.LOGIN_HANDLED", handled);
    }

    /**
     * Starts the rate-us counting over: no calls or messages counted yet. The number of prompts
     * already shown is kept (0 when there was none).
     */
    @Override
    public void initRateUsCounters() {
        putInt("com.gartabex.android.RATE_US_CALL_COUNT", 0);
        putInt("com.gartabex.android.RATE_US_MESSAGE_COUNT", 0);
        // Writing the prompt count back to itself creates the key when it is missing, which makes
        // hasRateUsCounters true. For example, with no counters stored, all three keys end up at
        // 0.
        putInt("com.gartabex.android.RATE_US_PROMPT_COUNT", getRateUsPromptCount());
    }

    /**
     * A rate-us prompt was shown: it is counted, and counting calls and messages starts over.
     */
    @Override
    public void countRateUsPrompt() {
        // The new count is read before initRateUsCounters runs, and the put that follows
        // overwrites init's rewrite of the old count. With 1 prompt stored, init writes 0, 0 and
        // 1, then 2 is written, leaving calls 0, messages 0 and prompts 2. Off the main thread all
        // four writes are posted and run in that order.
        int promptCount = getRateUsPromptCount() + 1;
        initRateUsCounters();
        putInt("com.gartabex.android.RATE_US_PROMPT_COUNT", promptCount);
    }

    @Override
    public void logEvent() {
        // Adds one to the message counter only and leaves the call counter as it is; a missing
        // counter counts as 0.
        putInt("com.gartabex.android.RATE_US_MESSAGE_COUNT", getMessageCount() + 1);
    }

    @Override
    public boolean hasRateUsCounters() {
        // Tests for the key, not its value, so a stored 0 still counts as present.
        return prefs.contains("com.gartabex.android.RATE_US_PROMPT_COUNT");
    }

    @Override
    public int getCallCount() {
        return getInt("com.gartabex.android.RATE_US_CALL_COUNT", 0);
    }

    @Override
    public int getMessageCount() {
        return getInt("com.gartabex.android.RATE_US_MESSAGE_COUNT", 0);
    }

    @Override
    public int getRateUsPromptCount() {
        return getInt("com.gartabex.android.RATE_US_PROMPT_COUNT", 0);
    }

    /**
     * The rate-us prompt is shown at most this many times.
     */
    @Override
    public int getMaxRateUsPromptCount() {
        // A fixed limit of 3; it is not stored anywhere.
        return 3;
    }

    @Override
    public int getRateUsVersion() {
        // Gives -1 until saveRateUsVersion stores the installed version code.
        return getInt("com.gartabex.android.RATE_US_VERSION", -1);
    }

    @Override
    public void saveRateUsVersion() {
        // Uses the same version source as saveAppVersion, but under a separate rate-us key.
        putInt("com.gartabex.android.RATE_US_VERSION", AppInfo.getVersionCode(context));
    }

    /**
     * return default string if not found from shared preferences
     *
     * @param key
     * @param defaultValue
     */
    public String getString(String key, String defaultValue) {
        // Reads straight from the shared file, so a value posted from another thread is not seen
        // until the main thread has applied it.
        return prefs.getString(key, defaultValue);
    }

    /**
     * return default int if not found from shared preferences
     *
     * @param key
     * @param defaultValue
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * return default long value if not found from shared preferences
     *
     * @param key
     * @param defaultValue
     */
    @Override
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Override
    public String getString(String key) {
        // Gives null for a missing key; the two-argument form takes its fallback from the caller
        // instead.
        return prefs.getString(key, null);
    }

    /**
     * Writes the value, posting the write to the main thread when called from another thread
     *
     * @param key
     * @param value
     */
    @Override
    public void putBoolean(final String key, final boolean value) {

        // Looper.myLooper() is null on a thread without a looper, which also differs from the main
        // looper, so such threads post too. A read on the calling thread right after the post may
        // still see the old value.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putBoolean(key, value).apply();
                }
            });
        } else {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * Writes the value, posting the write to the main thread when called from another thread
     *
     * @param key
     * @param value
     */
    public synchronized void putInt(final String key, final int value) {
        // Same rule as putBoolean. The method is synchronized on this object, which covers only
        // the thread check and the post, not the later apply on the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putInt(key, value).apply();
                }
            });
        } else {
            prefs.edit().putInt(key, value).apply();
        }
    }

    /**
     * Writes the value, posting the write to the main thread when called from another thread
     *
     * @param key
     * @param value
     */
    @Override
    public void putLong(final String key, final long value) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putLong(key, value).apply();
                }
            });
        } else {
            // Same rule as putBoolean, for long values.
            prefs.edit().putLong(key, value).apply();
        }
    }

    /**
     * Reads a double stored as its long bits
     *
     * @param key
     */
    @Override
    public double getDouble(String key) {

        // A missing key gives bits 0, which decode to 0.0. The stored long must hold a double's
        // bit pattern for the result to mean anything.
        return Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    /**
     * Writes the value, posting the write to the main thread when called from another thread
     *
     * @param key
     * @param value
     */
    @Override
    public synchronized void putString(final String key, final String value) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    prefs.edit().putString(key, value).apply();
                }
            });
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }

    @Override
    public boolean isUserMigrated() {

        return getBoolean("com.gartabex.android.IS_USER_MIGRATED", false);

    }

    @Override
    public void markUserNotMigrated() {

        putBoolean("com.gartabex.android.IS_USER_MIGRATED", false);
    }

    @Override
    public String getFcmToken() {
        // Gives null when no token is stored, because the one-argument getString defaults to null.
        return getString("pref_key_fcm_token");
    }

    /**
     * @param fcmToken
     */
    @Override
    public void setFcmToken(String fcmToken) {
        putString("pref_key_fcm_token", fcmToken);
    }

    @Override
    public UrlHelper.Environments getEnvironment() {
        // Always PRD: the value is fixed here, not read from the file. destroy still writes its
        // ordinal under pref_key_environment.
        return UrlHelper.Environments.valueOf("PRD");
    }

    /**
     * Clears all settings, keeping the environment and the device and user preferences read below
     */
    @Override
    public void destroy() {
        // Every kept value is read before the clear, because afterwards each getter would return
        // its default.
        if (prefs != null) {
            UrlHelper.Environments environment = getEnvironment();
            boolean notificationsEnabled = isNotificationsEnabled();
            boolean headsUpEnabled = isHeadsUpEnabled();
            boolean vibrateEnabled = isVibrateEnabled();
            boolean wakeScreen = isWakeScreen();
            boolean vibrateRinging = isVibrateRingingEnabled();
            // getRingtone falls back to the bundled ringtone URI, so a non-empty value is read
            // even when none was stored, and the restore below then stores that default
            // explicitly.
            String ringtone = getRingtone();
            int devicePushType = getDevicePushType();
            String addressBookCountryCode = getAddressBookCountryCode();
            boolean invitePrompt = isInvitePromptEnabled();
            boolean freshInstall = getBoolean("com.gartabex.android.FRESH_INSTALL_NOTIFICATION", false);

            // apply empties the in-memory map at once, so the restores that follow write into an
            // empty file. Shared values not read above, such as the logged-in user, tokens, cached
            // user JSON and rate-us counters, are erased. Persona files are separate and keep
            // their contents.
            prefs.edit().clear().apply();
            // Written directly rather than through putInt, so it is applied on this thread even
            // when the other restores are posted.
            prefs.edit().putInt("pref_key_environment", environment.ordinal()).apply();

            // Notifications, vibrate and wake screen are restored through setters that write on
            // this thread. The remaining values go through the put helpers and, off the main
            // thread, apply only after this method returns.
            setNotificationsEnabled(notificationsEnabled);
            putBoolean("com.gartabex.android.HEADS_UP_ENABLED", headsUpEnabled);
            setVibrateEnabled(vibrateEnabled);
            setWakeScreen(wakeScreen);
            setVibrateRinging(vibrateRinging);
            // Empty ringtones and empty address book countries are skipped, so those keys stay
            // absent and fall back to their defaults.
            if (ringtone != null && !TextUtils.isEmpty(ringtone)) {
                setRingtone(ringtone);
            }
            putBoolean("pref_key_invite_prompt", invitePrompt);
            if (addressBookCountryCode != null && !TextUtils.isEmpty(addressBookCountryCode)) {
                putString("pref_key_address_book_country_code", addressBookCountryCode);
            }
            setDevicePushType(devicePushType);
            setFreshInstallPushDisplayed(freshInstall);
        }
    }

    @Override
    public int getSuccessfulMessages() {
        return getInt("com.gartabex.android.SUCCESSFUL_MESSAGES", 0);
    }

    @Override
    public void incrementSuccessfulMessages() {
        // For example, 7 stored becomes 8; a missing key counts as 0.
        putInt("com.gartabex.android.SUCCESSFUL_MESSAGES", getInt("com.gartabex.android.SUCCESSFUL_MESSAGES", 0) + 1);
    }

    @Override
    public void resetSuccessfulMessages() {
        putInt("com.gartabex.android.SUCCESSFUL_MESSAGES", 0);
    }

    @Override
    public int getSuccessfulCalls() {
        return getInt("com.gartabex.android.SUCCESSFUL_CALLS", 0);
    }

    @Override
    public void incrementSuccessfulCalls() {
        putInt("com.gartabex.android.SUCCESSFUL_CALLS", getInt("com.gartabex.android.SUCCESSFUL_CALLS", 0) + 1);
    }

    @Override
    public void resetSuccessfulCalls() {
        putInt("com.gartabex.android.SUCCESSFUL_CALLS", 0);
    }

    /**
     * Returns the Android id, or a random UUID if there is none
     */
    public String generateDeviceId() {

        // ANDROID_ID comes from the system settings provider. When it is empty or null, a random
        // UUID is used; this method does not store it, so the value stays stable only for callers
        // that save it.
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
        }

        return deviceId;
    }

    @Override
    public boolean isOverflowBadgeShown() {

        return getBoolean("com.gartabex.android.SHOW_OVERFLOW_BADGE", true);
    }

    @Override
    public void hideOverflowBadge() {

        putBoolean("com.gartabex.android.SHOW_OVERFLOW_BADGE", false);
    }

    @Override
    public boolean isMarketplaceBadgeShown() {

        return getBoolean("com.gartabex.android.SHOW_MARKETPLACE_BADGE", true);
    }

    @Override
    public void hideMarketplaceBadge() {

        putBoolean("com.gartabex.android.SHOW_MARKETPLACE_BADGE", false);
    }

    @Override
    public boolean isOverflowCustomizeBadgeShown() {

        return getBoolean("com.gartabex.android.SHOW_OVERFLOW_CUSTOMIZE_BADGE", true);
    }

    @Override
    public void hideOverflowCustomizeBadge() {

        putBoolean("com.gartabex.android.SHOW_OVERFLOW_CUSTOMIZE_BADGE", false);
    }

    @Override
    public String getMyStickerDetails() {
        return getString("com.gartabex.android.MY_STICKER_DETAILS");
    }

    @Override
    public void setMyStickerDetails(String details) {
        putString("com.gartabex.android.MY_STICKER_DETAILS", details);
    }

    @Override
    public void setTopUpTimestamp(long timestamp) {
        putLong("top_up_timestamp", timestamp);
    }

    @Override
    public long getTopUpTimestamp() {
        // Gives 0 when no top-up time is stored, for example after destroy.
        return getLong("top_up_timestamp", 0L);
    }

    @Override
    public void setTopUpStreak(int streak) {
        // Stored through putInt, so the write is posted when called off the main thread.
        putInt("top_up_streak", streak);
    }

    @Override
    public int getTopUpStreak() {
        return getInt("top_up_streak", 0);
    }

    @Override
    public String getDeviceModel() {
        String deviceModel = Build.MODEL;
        // An empty or null model gives the fixed text instead.
        return TextUtils.isEmpty(deviceModel) ? "UNKNOWN MODEL" : deviceModel;
    }

    @Override
    public void setNotificationsQueue(HashMap<String, Integer> notificationsQueueObject) {

        JSONObject json = new JSONObject();

        try {
            // Each key becomes a JSON property holding its Integer, and String.valueOf turns a
            // null key into the text null. A null map throws NullPointerException before anything
            // is stored.
            for (Map.Entry<String, Integer> entry : notificationsQueueObject.entrySet()) {
                json.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogHelper.logDebug();

        // The whole queue replaces the stored one and is written on the calling thread, without
        // posting.
        prefs.edit().putString("com.gartabex.android.NOTIFICATIONS_QUEUE", json.toString()).apply();
    }

    /**
     * Reads the bundled emoji replacements and maps each key of the first entry to its list of values
     */
    @Override
    public HashMap<String, ArrayList<String>> loadEmojiReplacements() {

        StringBuilder builder = new StringBuilder();
        BufferedReader rawReader = null;

        if (context != null && context.getResources() != null) {
            try {
                InputStream noBalanceInputStream = context.getResources()
                        .openRawResource(R.raw.replace_emojis);

                if (noBalanceInputStream != null) {
                    rawReader = new BufferedReader(new InputStreamReader(noBalanceInputStream));

                    String line;
                    while ((line = rawReader.readLine()) != null) {
                        builder.append(line);
                    }
                }
            } catch (IOException exception) {
                String tag = AppInfo.TAG;
            } catch (Resources.NotFoundException exception) {
                String tag = AppInfo.TAG;
            } catch (OutOfMemoryError exception) {
                String tag = AppInfo.TAG;
            } finally {
                if (rawReader != null) {
                    try {
                        rawReader.close();
                    } catch (IOException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        Gson parser = new Gson();
        LinkedTreeMap<String, ArrayList<String>> childObject;
        Object object = null;

        try {
            // Parsed as a plain Object, so Gson gives a LinkedTreeMap for JSON objects and an
            // ArrayList for arrays. An empty builder gives null, which fails the instanceof test
            // below and leads to an empty map.
            object = parser.fromJson(builder.toString(), Object.class);
            LogHelper.logDebug();
        } catch (Exception e) {
            LogHelper.logError();
        }

        HashMap<String, ArrayList<String>> flattenedArray = new HashMap<String, ArrayList<String>>();
        if (object instanceof LinkedTreeMap) {
            // Only the first top-level entry is used, and its value must itself be an object whose
            // values are string arrays. Example: {"g":{"k1":["x","y"],"k2":["z"]}} gives k1 mapped
            // to [x, y] and k2 mapped to [z].
            childObject = (LinkedTreeMap) ((LinkedTreeMap) object).values().iterator().next();

            Set<String> keys = childObject.keySet();
            LogHelper.logDebug();

            // keySet and values of a LinkedTreeMap iterate in the same insertion order, so the
            // counter pairs each key with its own list.
            ArrayList<ArrayList<String>> values = new ArrayList<ArrayList<String>>(childObject.values());
            LogHelper.logDebug();

            int counter = 0;
            for (String key : keys) {
                flattenedArray.put(key, values.get(counter));
                counter++;
            }

            LogHelper.logDebug();
        }

        return flattenedArray;
    }

    public HashMap<String, Integer> getNotificationsQueue() {

        // Reads what setNotificationsQueue wrote; a missing or empty value gives an empty map.
        String rawJson = getString("com.gartabex.android.NOTIFICATIONS_QUEUE");
        HashMap<String, Integer> notificationsQueueObject = new HashMap<String, Integer>();

        if(!TextUtils.isEmpty(rawJson)) {
            try {
                JSONObject json = new JSONObject(rawJson);
                Iterator<String> iter = json.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    // getInt accepts numbers and numeric strings. A value that is not a number
                    // throws, and the catch keeps only the entries read before it.
                    Integer value = json.getInt(key);
                    notificationsQueueObject.put(key, value);
                }
            } catch (JSONException e) {
                LogHelper.logError();
            }
        }

        LogHelper.logDebug();

        return notificationsQueueObject;
    }

    @Override
    public HashMap<String, Integer> getDeclinedInvitedConvos() {

        // Holds JSON written by Gson from a HashMap of contact JID to count. A missing or empty
        // value gives a new empty map. The returned map can be changed freely; storage is
        // unaffected until the map is written back.
        String rawJson = getString("pref_key_declined_invited_convos");
        if (TextUtils.isEmpty(rawJson)) {
            return new HashMap<String, Integer>();
        }

        Type typeOfHashMap = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        return new Gson().fromJson(rawJson, typeOfHashMap);
    }

    @Override
    public HashMap<String, Integer> getAcceptedInvitedConvos() {

        // Same storage rules as getDeclinedInvitedConvos, under the accepted key.
        String rawJson = getString("pref_key_accept_invited_convos");
        if (TextUtils.isEmpty(rawJson)) {
            return new HashMap<String, Integer>();
        }

        Type typeOfHashMap = new TypeToken<HashMap<String, Integer>>() {
        }.getType();
        return new Gson().fromJson(rawJson, typeOfHashMap);
    }

    @Override
    public void acceptInvitedConvo(String contactJid) {

        // Counts accepts per contact: an absent JID starts at 1 and an existing one goes up by
        // one, e.g. 2 becomes 3. The whole map is then rewritten.
        HashMap<String, Integer> acceptedContacts = getAcceptedInvitedConvos();
        if (!acceptedContacts.containsKey(contactJid)) {
            acceptedContacts.put(contactJid, 1);
        } else {
            acceptedContacts.put(contactJid, acceptedContacts.get(contactJid) + 1);
        }

        Gson gson = new Gson();
        LogHelper.logDebug();
        putString("pref_key_accept_invited_convos", gson.toJson(acceptedContacts));
    }

    /**
     * Removes the contact from both lists, then counts it as accepted
     */
    @Override
    public void acceptInvitedConvoOnly(String contactJid) {

        // On the main thread the removals are applied before acceptInvitedConvo rereads the
        // accepted map. The net result is the JID removed from the declined map and counted 1 in
        // the accepted map; for example, accepted 4 and declined 2 become accepted 1 and declined
        // absent.
        HashMap<String, Integer> declinedContacts = getDeclinedInvitedConvos();
        HashMap<String, Integer> acceptedContacts = getAcceptedInvitedConvos();

        if (declinedContacts.containsKey(contactJid)) {
            declinedContacts.remove(contactJid);
            putString("pref_key_declined_invited_convos", new Gson().toJson(declinedContacts));
        }
        if (acceptedContacts.containsKey(contactJid)) {
            acceptedContacts.remove(contactJid);
            putString("pref_key_accept_invited_convos", new Gson().toJson(acceptedContacts));
        }
        acceptInvitedConvo(contactJid);
    }

    @Override
    public void declineInvitedConvo(String contactJid) {

        // Mirrors acceptInvitedConvo for the declined map: absent starts at 1, present goes up by
        // one.
        HashMap<String, Integer> declinedContacts = getDeclinedInvitedConvos();
        if (!declinedContacts.containsKey(contactJid)) {
            declinedContacts.put(contactJid, 1);
        } else {
            declinedContacts.put(contactJid, declinedContacts.get(contactJid) + 1);
        }

        Gson gson = new Gson();
        LogHelper.logDebug();
        putString("pref_key_declined_invited_convos", gson.toJson(declinedContacts));
    }

    /**
     * Removes the contact from both lists, then counts it as declined
     */
    @Override
    public void resetInvitedConvo(String contactJid) {

        // Mirrors acceptInvitedConvoOnly: on the main thread it leaves the JID absent from the
        // accepted map and counted 1 in the declined map.
        HashMap<String, Integer> declinedContacts = getDeclinedInvitedConvos();
        HashMap<String, Integer> acceptedContacts = getAcceptedInvitedConvos();

        if (declinedContacts.containsKey(contactJid)) {
            declinedContacts.remove(contactJid);
            putString("pref_key_declined_invited_convos", new Gson().toJson(declinedContacts));
        }
        if (acceptedContacts.containsKey(contactJid)) {
            acceptedContacts.remove(contactJid);
            putString("pref_key_accept_invited_convos", new Gson().toJson(acceptedContacts));
        }

        declineInvitedConvo(contactJid);
    }

    public void addListener(SettingsStore.PreferenceChangeListener listener) {
        // Deduplicates by equals; registration order is the order in which setTicketService
        // notifies.
        if (!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * returns HashMap of unsupported pstn contacts and respective banner accepted flags
     *
     * @return HashMap
     */
    @Override
    public HashMap<String, Boolean> getUnsupportedPstnBannerList() {
        // Maps each contact JID to whether its banner was accepted; a missing or empty value gives
        // an empty map.
        String rawJson = getString("pref_key_accept_unsuppported_pstn_banner_list");
        if (TextUtils.isEmpty(rawJson)) {
            return new HashMap<String, Boolean>();
        }

        Type typeOfHashMap = new TypeToken<HashMap<String, Boolean>>() {
        }.getType();

        HashMap<String, Boolean> result = new Gson().fromJson(rawJson, typeOfHashMap);
        LogHelper.logDebug();
        return new Gson().fromJson(rawJson, typeOfHashMap);
    }

    /**
     * sets unsupported pstn contact banner accepted or declined
     *
     * @param contactJid
     * @param isAccepted
     */
    @Override
    public void setUnsupportedPstnBanner(String contactJid, boolean isAccepted) {
        HashMap<String, Boolean> unsupportedPstnContacts = getUnsupportedPstnBannerList();
        // Overwrites any earlier flag for the same JID, then rewrites the whole map.
        unsupportedPstnContacts.put(contactJid, isAccepted);
        LogHelper.logDebug();
        putString("pref_key_accept_unsuppported_pstn_banner_list", new Gson().toJson(unsupportedPstnContacts));
    }

    /**
     * removes an unsupported pstn contact banner from shared prefs
     *
     * @param contactJid
     */
    @Override
    public void removeUnsupportedPstnBanner(String contactJid) {
        HashMap<String, Boolean> unsupportedPstnContacts = getUnsupportedPstnBannerList();
        // Removing a JID that is not in the map leaves the map unchanged, but it is still
        // rewritten.
        unsupportedPstnContacts.remove(contactJid);
        LogHelper.logDebug();
        putString("pref_key_accept_unsuppported_pstn_banner_list", new Gson().toJson(unsupportedPstnContacts));
    }

    /**
     * returns group to pstn contacts mapping hashmap
     *
     * @return HashMap
     */
    @Override
    public HashMap<String, List<String>> getGroupUnsupportedPstnList() {
        // Maps each group JID to its list of contact strings; a missing or empty value gives an
        // empty map.
        String rawJson = getString("pref_key_group_unsupported_pstn_list");
        if (TextUtils.isEmpty(rawJson)) {
            return new HashMap<String, List<String>>();
        }

        Type typeOfHashMap = new TypeToken<HashMap<String, List<String>>>() {
        }.getType();

        HashMap<String, List<String>> result = new Gson().fromJson(rawJson, typeOfHashMap);
        LogHelper.logDebug();
        return new Gson().fromJson(rawJson, typeOfHashMap);
    }

    /**
     * sets list of unsupported pstn contacts in a group
     *
     * @param groupJid
     * @param unsupportedContacts
     */
    @Override
    public void setGroupUnsupportedPstn(String groupJid, List<String> unsupportedContacts) {
        HashMap<String, List<String>> groupToUnsupportedPstnContacts = getGroupUnsupportedPstnList();
        // Replaces the group's whole list. Gson serializes the list at this call, so later edits
        // to the caller's list do not reach storage.
        groupToUnsupportedPstnContacts.put(groupJid, unsupportedContacts);
        LogHelper.logDebug();
        putString("pref_key_group_unsupported_pstn_list", new Gson().toJson(groupToUnsupportedPstnContacts));
    }

    /**
     * removes the unsupported pstn contacts of a group
     *
     * @param groupJid
     */
    @Override
    public void removeGroupUnsupportedPstn(String groupJid) {
        HashMap<String, List<String>> groupToUnsupportedPstnContacts = getGroupUnsupportedPstnList();
        // Removing an absent group leaves the map unchanged, but it is still rewritten.
        groupToUnsupportedPstnContacts.remove(groupJid);
        LogHelper.logDebug();
        putString("pref_key_group_unsupported_pstn_list", new Gson().toJson(groupToUnsupportedPstnContacts));
    }

    /**
     * @return the last known location, or null if none was stored
     */
    @Override
    public Object getLastKnownLocation() {
        // saveLastKnownLocation stores the provider, latitude and longitude as text. Latitude uses
        // the key named with ALTITUDE_STRING in both methods, so the two must keep the same key.
        Location location = new Location(prefs.getString("com.gartabex.android.LASTKNOWN_LOCATION_PROVIDER", ""));
        // Double.parseDouble reads back exactly what Double.toString wrote, and the "0" defaults
        // parse to 0.0.
        location.setLatitude(Double.parseDouble(prefs.getString("com.gartabex.android.LASTKNOWN_LOCATION_ALTITUDE_STRING", "0")));
        location.setLongitude(Double.parseDouble(prefs.getString("com.gartabex.android.LASTKNOWN_LOCATION_LONGITUDE_STRING", "0")));
        location.setTime(prefs.getLong("com.gartabex.android.LASTKNOWN_LOCATION_TIMESTAMP", 0));

        // The timestamp is the only presence test: a missing time reads as 0 and returns null, and
        // so would a stored location whose time was 0.
        if (location.getTime() == 0L) {
            return null;
        } else {
            return location;
        }
    }

    /**
     * Stores the location if the object is a {@link Location}
     *
     * @param locationObject
     */
    @Override
    public void saveLastKnownLocation(Object locationObject) {
        // Anything that is not a Location, including null, is ignored and nothing is stored.
        if(locationObject instanceof Location) {
            Location location = (Location)locationObject;
            // All four keys go through one editor and one apply, so a later read never sees old
            // and new fields mixed.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.gartabex.android.LASTKNOWN_LOCATION_ALTITUDE_STRING", Double.toString(location.getLatitude()));
            editor.putString("com.gartabex.android.LASTKNOWN_LOCATION_LONGITUDE_STRING", Double.toString(location.getLongitude()));
            editor.putLong("com.gartabex.android.LASTKNOWN_LOCATION_TIMESTAMP", location.getTime());
            editor.putString("com.gartabex.android.LASTKNOWN_LOCATION_PROVIDER", location.getProvider());
            editor.apply();
        }
    }

    /**
     * Returns true if the installed app version is newer than the stored one
     */
    @Override
    public boolean isAppUpdated() {
        int appVersion = AppInfo.getVersionCode(context);
        // The fallback for the stored value is the installed version, so a missing key compares
        // equal and gives false. Example: 120 installed with 118 stored gives true; 118 installed
        // with 120 stored gives false.
        int storedAppVersionCode = getInt("com.gartabex.android.APP_VERSION", AppInfo.getVersionCode(context));

        // An installed version of Integer.MIN_VALUE never counts as an update.
        return appVersion != Integer.MIN_VALUE && appVersion > storedAppVersionCode;
    }
}
