package com.gartabex.android.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import app.settings.SettingsStore;

import com.gartabex.configuration.ConfigurationService;
import com.gartabex.data.Persona;
import com.gartabex.network.UrlHelper;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.user.UserService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;

/**
 * The older services' saved values in the app's preferences file; the settings the app already
 * keeps (environment, location, app version, country) are read from its SettingsStore.
 */
public class StorageWrapperImpl implements StorageWrapper {

    private static final String KEY_CONFIGURATION = "configuration";
    private static final String KEY_CONFIGURATION_TIMESTAMP = "configuration_timestamp";
    private static final String KEY_GIF_SEARCH_HISTORY = "gif_search_history_";
    private static final String KEY_SIM_STATE = "current_sim_state";
    private static final String KEY_PHONE_TYPE = "current_phone_type";
    private static final String KEY_NETWORK_OPERATOR = "current_network_operator";
    private static final String KEY_MVNO_STATUS = "current_mvno_status";
    private static final String KEY_AD_FREE_STATUS = "current_ad_free_status";
    private static final String KEY_VERIFIED_EMAIL = "verified_email_status";
    private static final String KEY_VERIFIED_PHONE = "verified_phone_status";
    private static final String KEY_TPTN_NUMBER = "user_tptn_number";
    private static final String KEY_TPTN_CHANGE_COUNTER = "user_tptn_change_counter";
    /** The newest searches kept per persona. */
    private static final int GIF_SEARCH_HISTORY_SIZE = 10;

    private final Context context;
    private final SettingsStore settings;
    private final SharedPreferences preferences;

    public StorageWrapperImpl(Context context, SettingsStore settings) {
        this.context = context;
        this.settings = settings;
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_storage", Context.MODE_PRIVATE);
    }

    @Override
    public String getStringValue(String key) {
        return preferences.getString(key, null);
    }

    @Override
    public void saveStringValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    @Override
    public int getIntegerValue(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public void saveIntegerValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    @Override
    public double getDoubleValue(String key, double defaultValue) {
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    @Override
    public UrlHelper.Environments getEnvironment() {
        return settings.getEnvironment();
    }

    @Override
    public Object getLastKnownLocation() {
        return settings.getLastKnownLocation();
    }

    @Override
    public int getAppVersion() {
        return settings.getAppVersion();
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    @Override
    public String getAppPackageVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public long getSavedConfigurationTimeStamp() {
        return preferences.getLong(KEY_CONFIGURATION_TIMESTAMP, 0);
    }

    @Override
    public String getSavedConfiguration() {
        return preferences.getString(KEY_CONFIGURATION, null);
    }

    @Override
    public void saveConfiguration(String configurationJson) {
        preferences.edit().putString(KEY_CONFIGURATION, configurationJson)
                .putLong(KEY_CONFIGURATION_TIMESTAMP, System.currentTimeMillis()).apply();
    }

    /**
     * No configuration ships with the app.
     */
    @Override
    public String getBundleConfiguration() {
        return null;
    }

    @Override
    public CountryCode getCountryCode(UserService userService) {
        return settings.getCountryCode(userService);
    }

    @Override
    public CountryCode getCountryCode(UserService userService, ConfigurationService configurationService) {
        return settings.getCountryCode(userService);
    }

    /**
     * Newest first, without repeats.
     */
    @Override
    public void addGifSearchHistory(Persona persona, String searchText) {
        ArrayList<String> history = getGifSearchHistory(persona);
        history.remove(searchText);
        history.add(0, searchText);
        while (history.size() > GIF_SEARCH_HISTORY_SIZE) {
            history.remove(history.size() - 1);
        }
        saveStringValue(KEY_GIF_SEARCH_HISTORY + persona.getId(), new Gson().toJson(history));
    }

    @Override
    public ArrayList<String> getGifSearchHistory(Persona persona) {
        String saved = persona == null ? null : getStringValue(KEY_GIF_SEARCH_HISTORY + persona.getId());
        ArrayList<String> history = saved == null ? null
                : new Gson().<ArrayList<String>>fromJson(saved, new TypeToken<ArrayList<String>>() { }.getType());
        return history == null ? new ArrayList<String>() : history;
    }

    @Override
    public int getCurrentSimState() {
        return getIntegerValue(KEY_SIM_STATE, -1);
    }

    @Override
    public void saveCurrentSimState(int simState) {
        saveIntegerValue(KEY_SIM_STATE, simState);
    }

    @Override
    public int getCurrentPhoneType() {
        return getIntegerValue(KEY_PHONE_TYPE, -1);
    }

    @Override
    public void saveCurrentPhoneType(int phoneType) {
        saveIntegerValue(KEY_PHONE_TYPE, phoneType);
    }

    @Override
    public String getCurrentNetworkOperator() {
        return getStringValue(KEY_NETWORK_OPERATOR);
    }

    @Override
    public void saveCurrentNetworkOperator(String networkOperator) {
        saveStringValue(KEY_NETWORK_OPERATOR, networkOperator);
    }

    @Override
    public String getCurrentMvnoStatus() {
        return getStringValue(KEY_MVNO_STATUS);
    }

    @Override
    public void saveCurrentMvnoStatus(String mvnoStatus) {
        saveStringValue(KEY_MVNO_STATUS, mvnoStatus);
    }

    @Override
    public int getCurrentAdFreeStatus() {
        return getIntegerValue(KEY_AD_FREE_STATUS, -1);
    }

    @Override
    public void saveCurrentAdFreeStatus(int adFreeStatus) {
        saveIntegerValue(KEY_AD_FREE_STATUS, adFreeStatus);
    }

    @Override
    public int getVerifiedEmailAddressStatus() {
        return getIntegerValue(KEY_VERIFIED_EMAIL, -1);
    }

    @Override
    public void saveVerifiedEmailAddressStatus(int status) {
        saveIntegerValue(KEY_VERIFIED_EMAIL, status);
    }

    @Override
    public int getVerifiedPhoneNumberStatus() {
        return getIntegerValue(KEY_VERIFIED_PHONE, -1);
    }

    @Override
    public void saveVerifiedPhoneNumberStatus(int status) {
        saveIntegerValue(KEY_VERIFIED_PHONE, status);
    }

    @Override
    public String getCurrentUserTptnNumber() {
        return getStringValue(KEY_TPTN_NUMBER);
    }

    @Override
    public void saveUserTptnNumber(String tptnNumber) {
        saveStringValue(KEY_TPTN_NUMBER, tptnNumber);
    }

    @Override
    public double getCurrentTptnChangeCounter() {
        return getDoubleValue(KEY_TPTN_CHANGE_COUNTER, 0);
    }

    @Override
    public void saveUserTptnChangeCounter(double counter) {
        preferences.edit().putLong(KEY_TPTN_CHANGE_COUNTER, Double.doubleToLongBits(counter)).apply();
    }

    @Override
    public void destroy() {
    }
}
