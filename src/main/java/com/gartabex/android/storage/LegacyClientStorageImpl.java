/*
 * Persists the legacy client's session settings as strings in the app-private SharedPreferences
 * file named after the package, with each getter and save method sharing one key constant. Reads
 * return null for keys never saved. The device id is created on first read and saved, so later
 * reads return the same value, and the login check combines the stored member type and username.
 * Device name and version come from the platform and the app resources rather than from storage.
 */
package com.gartabex.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lorlavel.textplus.R;
import com.lorlavel.tplib.data.Username;
import com.gartabex.npi.Destroyable;
import com.gartabex.storage.LegacyClientStorageWrapper;
import com.gartabex.util.Logger;

import java.util.UUID;

/**
 * Wrapper to access storage from legacy modules
 */
public class LegacyClientStorageImpl implements LegacyClientStorageWrapper, Destroyable {

    private static final String TEXTPLUS_TOKEN = "token";
    private static final String TEXTPLUS_THEME_KEY = "theme";
    private static final String TEXTPLUS_MESSAGE_SIGNATURE_KEY = "textplus_signature";
    private static final String TEXTPLUS_MEMBER_ID = "memberId";
    /**
     * The stored value is the random UUID string created by getTextPlusDeviceId; removing this key
     * makes the next read create a new id.
     */
    private static final String TEXTPLUS_DEVICE_ID = "device_id_400";
    private static final String TEXTPLUS_SERVER_KEY = "textPlusServer";
    private static final String TEXTPLUS_MEMBER_TYPE_KEY = "memberType";
    private static final String TEXTPLUS_USERNAME_KEY = "username";

    private static String TAG = LegacyClientStorageImpl.class.getSimpleName();

    private Context context;
    private SharedPreferences preferences;

    // Constructor
    // --------------------------------------------------------------------------------------------
    public LegacyClientStorageImpl(Context context) {

        this.context = context;
        // MODE_PRIVATE keeps the file readable only by this app; every read and write below goes
        // through this one preferences object.
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    // LegacyClientStorageWrapper
    // --------------------------------------------------------------------------------------------

    @Override
    public String getToken() {
        String token = getStringValue(TEXTPLUS_TOKEN);
        Logger.debug(TAG, "getToken()");
        return token;
    }

    @Override
    public void saveToken(String token) {
        saveStringValue(TEXTPLUS_TOKEN, token);
    }

    @Override
    public String getTextPlusTheme() {
        String theme = getStringValue(TEXTPLUS_THEME_KEY);
        Logger.debug(TAG, "getTextPlusTheme(): " + theme);
        return theme;
    }

    @Override
    public void saveTextPlusTheme(String theme) {
        saveStringValue(TEXTPLUS_THEME_KEY, theme);
    }

    @Override
    public String getTextPlusMessageSignature() {
        String signature = getStringValue(TEXTPLUS_MESSAGE_SIGNATURE_KEY);
        Logger.debug(TAG, "getTextPlusMessageSignature(): " + signature);
        return signature;
    }

    @Override
    public void saveTextPlusMessageSignature(String signature) {
        saveStringValue(TEXTPLUS_MESSAGE_SIGNATURE_KEY, signature);
    }

    @Override
    public String getTextPlusMemberId() {
        String memberId = getStringValue(TEXTPLUS_MEMBER_ID);
        Logger.debug(TAG, "getMemberId(): " + memberId);
        return memberId;
    }

    @Override
    public void saveTextPlusMemberId(String memberId) {
        saveStringValue(TEXTPLUS_MEMBER_ID, memberId);
    }

    @Override
    public String getTextPlusDeviceId() {
        // Missing and empty values are both treated as absent, so either causes a new UUID to be
        // generated and saved before it is returned.
        String id = getStringValue(TEXTPLUS_DEVICE_ID, null);
        if (id != null && id.length() != 0) {
            Logger.debug(TAG, "getTextPlusDeviceId(), id: " + id);
            return id;
        } else {
            // first time call, create new id for this device
            id = createNewDeviceId();
            saveStringValue(TEXTPLUS_DEVICE_ID, id);
            Logger.debug(TAG, "getTextPlusDeviceId(), id: " + id);
            return id;
        }
    }

    private String createNewDeviceId() {
        return UUID.randomUUID().toString();
    }

    @Override
    public String getDeviceName() {

        String id = Build.DEVICE;
        // Fallback order is Build.DEVICE, then Build.MODEL, then the literal "Unknown"; each step
        // is taken only when the previous value is null or empty.
        if (id == null || id.length() == 0) {
            // Otherwise use handset model as the ID
            id = Build.MODEL;
        }
        // Otherwise use we don't know :-)
        if (id == null || id.length() == 0) {
            id = "Unknown";
        }

        // Prefix the device name with "android."
        id = "android." + id;

        // Trim to 20 characters
        if (id.length() > 20) {
            // Example: a DEVICE of "generic_x86_64" gives "android.generic_x86_64", 22 characters,
            // which is cut to "android.generic_x86_"; since the prefix takes 8 characters, at most
            // 12 characters of the device name survive.
            id = id.substring(0, 20);
        }

        return id;
    }

    @Override
    public String getVersion() {
        return context.getString(R.string.textplus_app_version);
    }

    @Override
    public String getTextPlusServer() {
        return getStringValue(TEXTPLUS_SERVER_KEY);
    }

    @Override
    public void saveTextPlusSerVer(String server) {
        saveStringValue(TEXTPLUS_SERVER_KEY, server);
    }

    @Override
    public String getTextPlusMemberType() {
        return getStringValue(TEXTPLUS_MEMBER_TYPE_KEY);
    }

    @Override
    public void saveTextPlusMemberType(String memberType) {
        saveStringValue(TEXTPLUS_MEMBER_TYPE_KEY, memberType);
    }

    @Override
    public boolean isLoggedIn() {
        boolean loggedIn = false;
        String memberType = getTextPlusMemberType();
        // Logged in means a stored member type other than "FOLLOWER" and a username that is not a
        // guest; a null member type or FOLLOWER gives false, while a username that parses to null
        // still counts as logged in.
        if (memberType != null && !"FOLLOWER".equals(memberType)) {
            Username username = getTextPlusUserName();

            if (username != null && username.isGuest()) {
                // do nothing is guest
            } else {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    // Private Methods
    // --------------------------------------------------------------------------------------------

    private Username getTextPlusUserName() {
        // Parses whatever raw string was saved by saveTextPlusUserName; a missing key passes null
        // to the parser.
        return Username.parseFromServer(getStringValue(TEXTPLUS_USERNAME_KEY, null));
    }

    @Override
    public void saveTextPlusUserName(String userName) {
        saveStringValue(TEXTPLUS_USERNAME_KEY, userName);
    }

    @Override
    public String getStringValue(String key) {
        // Returns null both for a key never saved and when preferences is null.
        return preferences != null ? preferences.getString(key, null) : null;
    }

    @Override
    public String getStringValue(String key, String def) {
        // When preferences is null this returns null rather than def.
        return preferences != null ? preferences.getString(key, def) : null;
    }

    @Override
    public void saveStringValue(String key, String value) {

        if (preferences != null) {
            // apply() updates the in-memory values at once and writes to disk asynchronously, so a
            // later read through this object sees the new value even before the write finishes.
            preferences.edit().putString(key, value).apply();
        }
    }

    @Override
    public void destroy() {

        // Only logs; the preferences object is kept, so the instance remains usable after destroy.
        Logger.debug(TAG, "destroy");
    }
}
