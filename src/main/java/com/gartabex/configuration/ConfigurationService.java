/*
 * Declares the contract for a configuration source that loads settings for a given version string,
 * then serves typed values such as server addresses, retry and presence thresholds, and feature
 * flags. Listeners can be registered and removed, and because it extends Destroyable,
 * implementations also carry a teardown step.
 */
package com.gartabex.configuration;

import com.gartabex.npi.Destroyable;

public interface ConfigurationService extends Destroyable {

    /**
     * Nested contract for build details, pairing a readable version name with a numeric version
     * code.
     */
    public static interface DeviceConfiguration {

        public String getVersionName();

        public int getVersionCode();
    }

    /**
     * Both load methods take the same version string and differ only in their sync or async
     * contract.
     */
    public void loadConfigurationSync(String version);

    public void loadConfiguration(String version);

    public int getVersionCode();

    public String getVersionName();

    public String getDefaultCountryCode();

    public int getMinimumRegistrationAge();

    public boolean isStunEnabled();

    public boolean isTLSEnabled();

    public int getRateUsFrequencyOnMessages();

    public int getRateUsFrequencyOnCalls();

    public int getRateUsMaxImpressions();

    public boolean isOptInChekedByDefault();

    public boolean isOptInVisible();

    public String getActiveReporters();

    public String getSupportInformation();

    public int getInterstitialAdForegroundValue();

    public int getRateUsCallDuration();

    public String getStunServer();

    public long getRetryFrequency();

    public long getMaxRetry();

    public long getRateUsDelta();

    public double getTimeToEarnCredit();

    public boolean isSocialLoginEnabled();

    public double getLowBalanceThreshold();

    public boolean shouldShowOfferWall();

    public boolean shouldShowVideo();

    public int getEventCountThreshold();

    /**
     * Returns an array, so more than one server address can be supplied.
     */
    public String[] getVoIPServerAddress();

    public long getPort();

    public void registerConfigurationListener(ConfigurationListener listener);

    public void unregisterConfigurationListener(ConfigurationListener listener);

    String getEndpointUrl();

    long presenceFetchThreshold();

    long presencePatchThreshold();

    long presenceDeltaThreshold();
}
