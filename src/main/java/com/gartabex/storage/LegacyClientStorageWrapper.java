/*
 * Declares a storage contract that pairs getters with save methods for client values such as
 * server, member id, theme, member type and message signature, plus key-based string access; only
 * signatures are fixed here.
 */
package com.gartabex.storage;

import com.gartabex.npi.Destroyable;

public interface LegacyClientStorageWrapper extends Destroyable {
    public String getTextPlusServer();

    public void saveTextPlusSerVer(String serVer);

    public String getTextPlusMemberId();

    public void saveTextPlusMemberId(String memberId);

    public String getTextPlusTheme();

    public void saveTextPlusTheme(String theme);

    /**
     * This interface declares no matching getter for the user name.
     */
    public void saveTextPlusUserName(String userName);

    public String getVersion();

    public void saveToken(String token);

    public String getToken();

    public String getStringValue(String key);

    /**
     * The default_value parameter lets callers supply a fallback for the lookup.
     */
    public String getStringValue(String key, String default_value);

    public void saveStringValue(String key, String value);

    public boolean isLoggedIn();

    public String getDeviceName();

    public String getTextPlusMemberType();

    public void saveTextPlusMemberType(String memberType);

    public String getTextPlusMessageSignature();

    public void saveTextPlusMessageSignature(String signature);

    public String getTextPlusDeviceId();

}
