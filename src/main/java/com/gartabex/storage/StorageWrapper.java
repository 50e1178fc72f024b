package com.gartabex.storage;

import com.gartabex.configuration.ConfigurationService;
import com.gartabex.data.Persona;
import com.gartabex.network.UrlHelper;
import com.gartabex.npi.Destroyable;
import com.gartabex.user.UserService;
import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;

/**
 * The app's saved values: settings, the cached server configuration, search history and the
 * user attributes last reported to analytics.
 */
public interface StorageWrapper extends Destroyable {

    String getStringValue(String key);

    void saveStringValue(String key, String value);

    int getIntegerValue(String key, int defaultValue);

    void saveIntegerValue(String key, int value);

    double getDoubleValue(String key, double defaultValue);

    UrlHelper.Environments getEnvironment();

    /**
     * The last known location (an android.location.Location), or null.
     */
    Object getLastKnownLocation();

    int getAppVersion();

    String getPackageName();

    String getAppPackageVersion();

    long getSavedConfigurationTimeStamp();

    String getSavedConfiguration();

    void saveConfiguration(String configurationJson);

    /**
     * The configuration shipped with the app, used when none was ever fetched.
     */
    String getBundleConfiguration();

    CountryCode getCountryCode(UserService userService);

    CountryCode getCountryCode(UserService userService, ConfigurationService configurationService);

    void addGifSearchHistory(Persona persona, String searchText);

    ArrayList<String> getGifSearchHistory(Persona persona);

    int getCurrentSimState();

    void saveCurrentSimState(int simState);

    int getCurrentPhoneType();

    void saveCurrentPhoneType(int phoneType);

    String getCurrentNetworkOperator();

    void saveCurrentNetworkOperator(String networkOperator);

    String getCurrentMvnoStatus();

    void saveCurrentMvnoStatus(String mvnoStatus);

    int getCurrentAdFreeStatus();

    void saveCurrentAdFreeStatus(int adFreeStatus);

    int getVerifiedEmailAddressStatus();

    void saveVerifiedEmailAddressStatus(int status);

    int getVerifiedPhoneNumberStatus();

    void saveVerifiedPhoneNumberStatus(int status);

    String getCurrentUserTptnNumber();

    void saveUserTptnNumber(String tptnNumber);

    double getCurrentTptnChangeCounter();

    void saveUserTptnChangeCounter(double counter);
}
