/*
 * Supplies app settings by loading a remote configuration on a background executor and caching it
 * in storage. loadConfiguration hands the work to loadConfigurationSync. That method reuses a
 * stored copy younger than one hour; otherwise it asks the network service, then falls back to the
 * stored copy, and finally to a configuration bundled with the app. It then tells each registered
 * listener, on the UI thread, whether loading succeeded. Most getters read the shared
 * configurationResponseData first, then the lazily parsed bundled copy in localCopy, then a
 * hardcoded default; simpler settings come straight from StorageWrapper keys or the device
 * configuration.
 */
package com.gartabex.configuration.impl;

import com.google.gson.Gson;
import com.gartabex.configuration.ConfigurationListener;
import com.gartabex.configuration.ConfigurationService;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.NetworkService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.ConfigurationResponse;
import com.gartabex.network.responses.ConfigurationResponse.ConfigurationResponseData;
import com.gartabex.npi.Destroyable;
import com.gartabex.npi.GartaBexAPI;
import com.gartabex.npi.UIHandler;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.util.Logger;
import com.gartabex.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * One instance shares its configuration fields between the executor thread that loads them and
 * whatever threads call the getters.
 */
public class ConfigurationServiceImpl implements ConfigurationService, Destroyable {
	
	/**
	 * Storage keys for values this class reads through StorageWrapper.
	 */
	private static final String KEY_ENDPOINT_URL = "com.gartabex.storage.KEY_ENDPOINT_URL";
	private static final String KEY_MINIMUM_AGE = "com.gartabex.storage.KEY_MINIMUM_AGE";
	private static final String KEY_MINIMUM_AGE_COPY = "com.gartabex.storage.KEY_MINIMUM_AGE_COPY";
	private static final String KEY_DEFAULT_COUNTRY_CODE = "com.gartabex.storage.KEY_DEFAULT_COUNTRY_CODE";
	private static final String KEY_INTERESTITIAL_AD_FOREGOUND_VALUE = "com.gartabex.storage.KEY_INTERESTITIAL_AD_FOREGOUND_VALUE";
	private static final String KEY_SHOW_OPTIN = "com.gartabex.storage.KEY_SHOW_OPTIN";

	/**
	 * Multiplier that turns second-based server values into milliseconds, so a fetch frequency of
	 * 30 becomes 30000.
	 */
	private static final long SECONDS_TO_MILISECONDS = 1000L;
	
	private static final int DEFAULT_MINIMUM_AGE = 13;
	private static final String DEFAULT_DEFAULT_COUNTRY_CODE = "US";
	private static final String KEY_ACTIVE_REPORTERS = "activeReporters";
	/**
	 * Same string as the literal key written in loadConfigurationSync, so getEventCountThreshold
	 * reads the 30 saved there after each successful download.
	 */
	private static final String KEY_EVENT_COUNT = "eventCount";
	private static final String DEFAULT_ACTIVE_REPORTERS = "DNY,FB,FLR";
	private static final double DEFAULT_LOW_BALANCE_THRESHOLD = 2;
	private static final double DEFAULT_TIME_TO_EARN_CREDIT = 2;
	private static final long DEFAULT_MVNO_LOW_DATA_BALANCE_THRESHOLD = 15L;
	private static final int DEFAULT_INTERESTITIAL_AD_FOREGOUND_VALUE = 10;
	private static final int DEFAULT_EVENT_COUNT_THRESHOLD = 30;
	private static final int DEFAULT_SHOW_OPTIN = 1;
	/**
	 * Longest age, in milliseconds, that a saved configuration may have before
	 * loadConfigurationSync fetches a new one.
	 */
	private static final int ONE_HOURS = 3600000;

	private static final String TAG = ConfigurationServiceImpl.class.getSimpleName();
	private GartaBexAPI gartaBexAPI;
	private DeviceConfiguration deviceConfiguration;
	private StorageWrapper storageWrapper;
	private boolean isSocialLoginEnabled = false;
	private NetworkService networkService;
	/**
	 * Copy-on-write, so listeners can be added or removed from any thread while
	 * reportConfigurationLoadedOrLoadFailed iterates a snapshot.
	 */
	private final List<ConfigurationListener> configurationListeners;
	private UIHandler uiHandler;
	private ExecutorService executorService;
	/**
	 * Bundled configuration, parsed the first time a getter needs it; once set, loadLocalCopy
	 * returns it without rereading storage.
	 */
	public ConfigurationResponseData localCopy;
	/**
	 * Configuration from the last download or the stored copy, null until loadConfigurationSync
	 * fills it; the getters that fall back to localCopy read this first.
	 */
	public ConfigurationResponseData configurationResponseData;
	private final UrlHelper urlHelper;
	private boolean isDownloaded;
	/**
	 * Stored KEY_SHOW_OPTIN values: 1 shows the opt-in checked, 2 shows it unchecked and 3 hides
	 * it.
	 */
	private final static int SHOW_OPTIN_AND_CHECK_IT = 1;
	private final static int SHOW_OPTIN_AND_DO_NOT_CHECK_IT = 2;
	private final static int SHOW_OPTIN_DO_NOT_SHOW = 3;


	/**
	 * Only keeps references to the collaborators; no loading starts until loadConfiguration or
	 * loadConfigurationSync is called.
	 */
	public ConfigurationServiceImpl(GartaBexAPI gartaBexAPI, DeviceConfiguration deviceConfiguration, StorageWrapper storageWrapper, NetworkService networkService, UIHandler uiHandler, ExecutorService executorService, UrlHelper urlHelper) {
		this.gartaBexAPI = gartaBexAPI;
		this.deviceConfiguration = deviceConfiguration;
		this.storageWrapper = storageWrapper;
		this.networkService = networkService;
		this.configurationListeners = new CopyOnWriteArrayList<ConfigurationListener>();
		this.uiHandler = uiHandler;
		this.executorService = executorService;
		this.urlHelper = urlHelper;
	}

	/**
	 * Runs loadConfigurationSync on the executor so the caller never waits on the network; once
	 * the executor is shut down, the call does nothing and no listener hears about it.
	 */
	@Override
	public void loadConfiguration(final String appName) {
		if (!executorService.isShutdown()) {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					loadConfigurationSync(appName);
				}
			});
		}
	}
	
	@Override
	public String getEndpointUrl() {
		return storageWrapper.getStringValue(KEY_ENDPOINT_URL);
	}
	
	@Override
	public int getMinimumRegistrationAge() {
		// Falls back to 13 when nothing is stored under the key.
		return storageWrapper.getIntegerValue(KEY_MINIMUM_AGE, DEFAULT_MINIMUM_AGE);
	}
	
	/**
	 * Duplicates are allowed, so a listener registered twice is called twice per load;
	 * unregistering removes one occurrence.
	 */
	@Override
	public void registerConfigurationListener(ConfigurationListener configurationListener) {
		configurationListeners.add(configurationListener);
	}

	@Override
	public void unregisterConfigurationListener(ConfigurationListener configurationListener) {
		configurationListeners.remove(configurationListener);
	}

	/**
	 * Posts one Runnable per listener to the UI thread, so callbacks run later rather than on the
	 * loading thread; the flag is final so the inner class can capture it.
	 */
	private void reportConfigurationLoadedOrLoadFailed(final boolean isLoadedSuccess) {
		for (final ConfigurationListener configurationListener : configurationListeners) {
			uiHandler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isLoadedSuccess) {
						configurationListener.onConfigurationLoaded();
					} else {
						configurationListener.onConfigurationLoadingFailed();
					}
				}
			});
		}
	}
	
	@Override
	public boolean isSocialLoginEnabled() {
		return isSocialLoginEnabled;
	}

	@Override
	public int getInterstitialAdForegroundValue() {
		return storageWrapper.getIntegerValue(KEY_INTERESTITIAL_AD_FOREGOUND_VALUE, DEFAULT_INTERESTITIAL_AD_FOREGOUND_VALUE);
	}
	
	@Override
	public String getVersionName() {
		return deviceConfiguration.getVersionName();
	}

	@Override
	public int getVersionCode() {
		return deviceConfiguration.getVersionCode();
	}

	@Override
	public String getDefaultCountryCode() {
		// Reads storage twice; a missing or empty stored code yields US.
		return Util.isEmpty(storageWrapper.getStringValue(KEY_DEFAULT_COUNTRY_CODE)) ? DEFAULT_DEFAULT_COUNTRY_CODE : storageWrapper.getStringValue(KEY_DEFAULT_COUNTRY_CODE);
	}
	
	@Override
	public int getEventCountThreshold() {
		return storageWrapper.getIntegerValue(KEY_EVENT_COUNT, DEFAULT_EVENT_COUNT_THRESHOLD);
	}

	@Override
	public String getActiveReporters() {
		// Depends only on the environment: LIVE gets the default reporter list and any other
		// environment gets an empty string.
		return gartaBexAPI.getSettingsStore().getEnvironment() == UrlHelper.Environments.LIVE ? DEFAULT_ACTIVE_REPORTERS : "";
	}
	
	/**
	 * Returns the fixed default; no stored or downloaded value is consulted, and the same holds
	 * for getTimeToEarnCredit.
	 */
	@Override
	public double getLowBalanceThreshold() {
		return DEFAULT_LOW_BALANCE_THRESHOLD;
	}	
		
	@Override
	public double getTimeToEarnCredit() {
		return DEFAULT_TIME_TO_EARN_CREDIT;
	}

	@Override
	public boolean isOptInVisible() {
		// Visible for every stored value except 3; with nothing stored, the default 1 makes it
		// visible.
		return storageWrapper.getIntegerValue(KEY_SHOW_OPTIN, DEFAULT_SHOW_OPTIN) != SHOW_OPTIN_DO_NOT_SHOW;
	}
	
	@Override
	public boolean isOptInChekedByDefault() {
		// Only the value 1 means checked, so 2 or an unknown value such as 0 gives false.
		if(storageWrapper.getIntegerValue(KEY_SHOW_OPTIN, DEFAULT_SHOW_OPTIN) == SHOW_OPTIN_AND_CHECK_IT){
			return true;
		}else{
			return false;
		}
	}

	@Override
	public String getSupportInformation() {
		// Builds one line per field and returns an empty string when there is no user service or
		// no logged-in user.
		StringBuffer sb = new StringBuffer();
		if (gartaBexAPI.getUserService() != null && gartaBexAPI.getUserService().getLoggedInUser() != null) {
			User currentUser = gartaBexAPI.getUserService().getLoggedInUser();
			sb.append("Username: ").append(currentUser.getUserId()).append("\n");
			// Only TPTN and EMAIL contact methods are listed, each on its own line, so a user with
			// two email addresses gets two Email lines.
			for (ContactMethod contactMethod : currentUser.getCurrentPersona().getContactMethods()) {
				if (ContactMethod.ContactMethodType.TPTN == contactMethod.getContactMethodType()) {
					sb.append("TPTN: ").append(contactMethod.getAddress()).append("\n");
				} else if (ContactMethod.ContactMethodType.EMAIL == contactMethod.getContactMethodType()) {
					sb.append("Email: ").append(contactMethod.getAddress()).append("\n");
				}

			}
			sb.append("Registered Country: ").append(currentUser.getCountry()).append("\n");
			sb.append("App Version: ").append(deviceConfiguration.getVersionName()).append("\n");
			sb.append("Build: ").append(deviceConfiguration.getVersionCode()).append("\n");
		}
		return sb.toString();
	}

	@Override
	public void loadConfigurationSync(String locale) {

		// Milliseconds since the configuration was last saved; a save 30 minutes ago gives
		// 1800000, which is inside the one-hour window.
		long delta = System.currentTimeMillis() - storageWrapper.getSavedConfigurationTimeStamp();

		if (delta <= ONE_HOURS && storageWrapper.getSavedConfiguration() != null) { // If saved less than 1 hour ago, don't reload.
			String savedConfiguration = storageWrapper.getSavedConfiguration();
			// An empty saved string leaves configurationResponseData unchanged, yet listeners are
			// still told that loading succeeded.
			if(savedConfiguration != null && savedConfiguration.length() > 0) {
                configurationResponseData = new Gson().fromJson(savedConfiguration, ConfigurationResponseData.class);
            }
			reportConfigurationLoadedOrLoadFailed(true);
		} else {

			ConfigurationResponse configurationResponse = null;
			try {
				configurationResponse = networkService.loadConfiguration("google", storageWrapper.getPackageName(), storageWrapper.getAppPackageVersion());
			} catch (GartabexAuthorizationException e) {
				// An authorization failure logs the user out and returns without notifying
				// listeners or touching the stored configuration.
				gartaBexAPI.getUserService().logout();
				e.printStackTrace();
				return;
			}

			// Success needs a non-null response that the URL helper accepts and that has a parsed
			// body; the raw body, not the parsed object, is stored, and later loads parse it back
			// with Gson.
			if (configurationResponse != null && urlHelper.isSuccessful(configurationResponse) && configurationResponse.getResponseBody() != null) {
				configurationResponseData = configurationResponse.getResponseBody();
				// Resets the event count and reporter keys to their defaults on each successful
				// download.
				storageWrapper.saveIntegerValue("eventCount", 30);
				storageWrapper.saveStringValue("activeReporters", "DNY,FB,FLR");
				storageWrapper.saveConfiguration(configurationResponse.getRawResponseBody());
				reportConfigurationLoadedOrLoadFailed(true);
				isDownloaded = true;
			} else if (storageWrapper.getSavedConfiguration() != null) { // if fail and
																			// have configuration
																			// saved.
				String savedConfiguration = storageWrapper.getSavedConfiguration();
				// The network failed but a configuration is stored: it is reused whatever its age,
				// and success is reported.
				if(savedConfiguration != null && savedConfiguration.length() > 0) {
	                configurationResponseData = new Gson().fromJson(savedConfiguration, ConfigurationResponseData.class);
	            }
				reportConfigurationLoadedOrLoadFailed(true);
			} else { // not loaded and we don't have save configuration
				// Listeners get a failure report even though configurationResponseData may now
				// hold the bundled values; localCopy itself is not set on this path.
				configurationResponseData =  loadLocalCopy();// then get the value from bundled file.
				reportConfigurationLoadedOrLoadFailed(false);
			}
		}
	}

	/**
	 * Returns localCopy when it is present; otherwise parses the bundled JSON without storing it,
	 * and callers assign the result to localCopy themselves.
	 */
	private ConfigurationResponseData loadLocalCopy() {

		ConfigurationResponseData configurationResponseData = null;
		if (localCopy == null) {
			String configurationJson = storageWrapper.getBundleConfiguration();
			if(configurationJson != null && configurationJson.length() > 0) {
				// Only IncompatibleClassChangeError is caught and logged, which leaves the result
				// null; other parse exceptions reach the caller.
				try {
                    configurationResponseData = new Gson().fromJson(configurationJson, ConfigurationResponseData.class);
                } catch (IncompatibleClassChangeError icce) {
                    Logger.debug(TAG, icce.toString());
                }
            }
		} else {
			configurationResponseData = localCopy;
		}
		return configurationResponseData;
	}

	/**
	 * Fetch interval in milliseconds from the first source that has last-seen values, so 30
	 * seconds becomes 30000; returns 5000 when no source has them.
	 */
	@Override
	public long presenceFetchThreshold() {
		if (configurationResponseData != null && configurationResponseData.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from json");
			return configurationResponseData.getLastSeenValues().getFetchFrequency() * SECONDS_TO_MILISECONDS;

		}

		// Because loadLocalCopy returns an existing localCopy unchanged, a copy that lacks this
		// section is not reread; only a null localCopy triggers parsing.
		if (localCopy == null || localCopy.getLastSeenValues() == null) {
			localCopy = loadLocalCopy();
		}

		if (localCopy != null && localCopy.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getLastSeenValues().getFetchFrequency() * SECONDS_TO_MILISECONDS;

		}

		Logger.debug(TAG, "loaded from default value");
		return 5000L;
	}

	/**
	 * Same fallback order as presenceFetchThreshold, using the post frequency and a default of
	 * 50000.
	 */
	@Override
	public long presencePatchThreshold() {

		if (configurationResponseData != null && configurationResponseData.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from json");
			return configurationResponseData.getLastSeenValues().getPostFrequency() * SECONDS_TO_MILISECONDS;
		}

		if (localCopy == null || localCopy.getLastSeenValues() == null) {
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getLastSeenValues().getPostFrequency() * SECONDS_TO_MILISECONDS;
		}

		Logger.debug(TAG, "loaded from default value");
		return 50000L;
	}

	/**
	 * Converts the online delta by integer division by 60: 300 gives 5 and 59 gives 0, while -120
	 * gives -2 and is replaced by 1; 1 is also returned when no source has last-seen values.
	 */
	@Override
	public long presenceDeltaThreshold() {
		long timeToReturn = 1;

		if (configurationResponseData != null && configurationResponseData.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from json");

			if ((configurationResponseData.getLastSeenValues().getOnlineDelta() / 60) >= 0) {
				timeToReturn = (configurationResponseData.getLastSeenValues().getOnlineDelta() / 60);
			}
			return timeToReturn;
		}

		if (localCopy == null || localCopy.getLastSeenValues() == null) {
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getLastSeenValues() != null) {
			Logger.debug(TAG, "loaded from local copy");

			if ((localCopy.getLastSeenValues().getOnlineDelta() / 60) >= 0) {
				timeToReturn = (localCopy.getLastSeenValues().getOnlineDelta() / 60);
			}
			return timeToReturn;
		}

		Logger.debug(TAG, "loaded from default value");
		return timeToReturn;
	}

	/**
	 * Returns true without consulting any configuration source, as shouldShowOfferWall does.
	 */
	@Override
	public boolean shouldShowVideo() {
		return true;
	}

	@Override
	public boolean shouldShowOfferWall() {
		return true;
	}

	/**
	 * Fallback order: downloaded VoIP settings, then the bundled copy, then true.
	 */
	@Override
	public boolean isStunEnabled() {
		boolean toReturn = true;

		if (configurationResponseData != null && configurationResponseData.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from json");
			return configurationResponseData.getVoIpSettings().isStutnServerEnabled();
		}

		if(localCopy == null || localCopy.getVoIpSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getVoIpSettings().isStutnServerEnabled();
		}

		Logger.debug(TAG, "loaded from default");
		return toReturn;
	}

	/**
	 * Same order as isStunEnabled, with a fixed host name as the last resort.
	 */
	@Override
	public String getStunServer() {
		String toReturn = "stun.voip.example";

		if (configurationResponseData != null && configurationResponseData.getVoIpSettings() != null) {
			return configurationResponseData.getVoIpSettings().getStuntSeverAddress();
		}

		if(localCopy == null || localCopy.getVoIpSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getVoIpSettings().getStuntSeverAddress();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * The rate-us getters share this three-step fallback; their defaults of 30, 5, 10 and 3 and
	 * their configured values are returned without scaling.
	 */
	@Override
	public int getRateUsCallDuration() {

		int toReturn = 30;

		if (configurationResponseData != null && configurationResponseData.getRateUs() != null) {
			return configurationResponseData.getRateUs().getRateUsCallDuration();
		}

		if(localCopy == null || localCopy.getRateUs() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getRateUs() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getRateUs().getRateUsCallDuration();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	@Override
	public int getRateUsFrequencyOnCalls() {
		int toReturn = 5;

		if (configurationResponseData != null && configurationResponseData.getRateUs() != null) {
			return configurationResponseData.getRateUs().getRateUsFrequencyCalls();
		}

		if(localCopy == null || localCopy.getRateUs() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getRateUs() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getRateUs().getRateUsFrequencyCalls();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	@Override
	public int getRateUsFrequencyOnMessages() {

		int toReturn = 10;

		if (configurationResponseData != null && configurationResponseData.getRateUs() != null) {
			return configurationResponseData.getRateUs().getRateUsFrequencyMessages();
		}

		if(localCopy == null || localCopy.getRateUs() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getRateUs() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getRateUs().getRateUsFrequencyMessages();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	@Override
	public int getRateUsMaxImpressions() {
		int toReturn = 3;

		if (configurationResponseData != null && configurationResponseData.getRateUs() != null) {
			return configurationResponseData.getRateUs().getRateUsMaxImpressions();
		}

		if(localCopy == null || localCopy.getRateUs() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getRateUs() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getRateUs().getRateUsMaxImpressions();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Falls back to a new one-element array holding a fixed host name when neither source has VoIP
	 * settings.
	 */
	@Override
	public String[] getVoIPServerAddress() {
		String[] toReturn = { "sip.voip.example" };

		if (configurationResponseData != null && configurationResponseData.getVoIpSettings() != null) {
			return configurationResponseData.getVoIpSettings().getAddresses();
		}

		if(localCopy == null || localCopy.getVoIpSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getVoIpSettings().getAddresses();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Port from the VoIP settings, returned as it is; 465 when neither source has VoIP settings.
	 */
	@Override
	public long getPort() {
		long toReturn = 465;

		if (configurationResponseData != null && configurationResponseData.getVoIpSettings() != null) {
			return configurationResponseData.getVoIpSettings().getPort();
		}

		if(localCopy == null || localCopy.getVoIpSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getVoIpSettings().getPort();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Retry frequency in milliseconds; 3 seconds from the server becomes 3000, which matches the
	 * default.
	 */
	@Override
	public long getRetryFrequency() {
		long toReturn = 3000;

		if (configurationResponseData != null && configurationResponseData.getXmppSettings() != null) {
			return configurationResponseData.getXmppSettings().getRetryFrequency() * SECONDS_TO_MILISECONDS;
		}

		if(localCopy == null || localCopy.getXmppSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getXmppSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getXmppSettings().getRetryFrequency() * SECONDS_TO_MILISECONDS;
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Retry cap scaled to milliseconds; the default of 60000 equals a cap of 60 seconds.
	 */
	@Override
	public long getMaxRetry() {
		long toReturn = 60000;

		if (configurationResponseData != null && configurationResponseData.getXmppSettings() != null) {
			return configurationResponseData.getXmppSettings().getRetryCap() * SECONDS_TO_MILISECONDS;
		}

		if(localCopy == null || localCopy.getXmppSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getXmppSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getXmppSettings().getRetryCap() * SECONDS_TO_MILISECONDS;
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * The default of 86400000 milliseconds is 24 hours; a server delta of 3600 seconds becomes
	 * 3600000.
	 */
	@Override
	public long getRateUsDelta() {
		long toReturn = 86400000;

		if (configurationResponseData != null && configurationResponseData.getRateUs() != null) {
			return configurationResponseData.getRateUs().getRateUsDelta() * SECONDS_TO_MILISECONDS;
		}

		if(localCopy == null || localCopy.getRateUs() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getRateUs() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getRateUs().getRateUsDelta() * SECONDS_TO_MILISECONDS;
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Defaults to true when neither source has VoIP settings.
	 */
	@Override
	public boolean isTLSEnabled() {
		boolean toReturn = true;

		if (configurationResponseData != null && configurationResponseData.getVoIpSettings() != null) {
			return configurationResponseData.getVoIpSettings().isTLSEnabled();
		}

		if(localCopy == null || localCopy.getVoIpSettings() == null){
			localCopy = loadLocalCopy();
		}

		if (localCopy!= null && localCopy.getVoIpSettings() != null) {
			Logger.debug(TAG, "loaded from local copy");
			return localCopy.getVoIpSettings().isTLSEnabled();
		}

		Logger.debug(TAG, "loaded from default");

		return toReturn;
	}

	/**
	 * Does nothing: listeners stay registered and the executor is left as it is.
	 */
	@Override
	public void destroy() {

	}
}
