/*
 * Builds coverage requests, sends them through the API helper, and turns the server body into a
 * CoverageResponse plus saved preferences. On success the order is: parse, save country, GDPR
 * flag, status and next call time, notify the flow, then notify the UI callback. A body without
 * coverage settings goes to fail, which informs only the UI callback.
 */
package com.elnezo.cuebiqsdk.coverage;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.api.CoverageRequest;
import com.elnezo.cuebiqsdk.api.CoverageResponse;
import com.elnezo.cuebiqsdk.api.ElnezoAbstractRepository;
import com.elnezo.cuebiqsdk.api.IElnezoAPIHelper;
import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;
import com.elnezo.cuebiqsdk.model.wrapper.GeoLocationStats;
import com.elnezo.cuebiqsdk.model.wrapper.ServerResponseV2;
import com.elnezo.cuebiqsdk.utils.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CoverageRepository extends ElnezoAbstractRepository<CoverageRequest, CoverageResponse, ServerResponseV2> {

    public final CoverageSharedPref coveragePreferences;

    public FlowInterface<CoverageResponse, CoverageSettings> flowInterface;

    /**
     * Null when the caller gave no UI callback; every use checks for null first.
     */
    public APICoverageResponseCallback UICoverageFlowCallback = null;

    public CoverageRepository(IElnezoAPIHelper apiHelper, CoverageSharedPref coveragePreferences) {
        super(apiHelper);

        this.coveragePreferences = coveragePreferences;
    }

    /**
     * Returns null rather than an empty map when no stats are given, so the request is then built
     * with a null parameter map.
     */
    private Map<String, String> extractQueryParams(GeoLocationStats geoLocationStats) {
        Map<String, String> queryParams = null;

        if (geoLocationStats != null) {
            // Each flag becomes one digit, in the order after-coverage, GAID opt-out, location,
            // Wi-Fi, always-scanning. For example, true, false, true, true, false gives "10110",
            // because String.valueOf starts a string and each later digit is appended to it.
            queryParams = new HashMap<>();
            // flags are concatenated as a string of digits, one per stat
            queryParams.put("f", String.valueOf(geoLocationStats.isAfterCoverage() ? 1 : 0) + (geoLocationStats.isGAIDOptout() ? 1 : 0) + (geoLocationStats.isLocationON() ? 1 : 0) + (geoLocationStats.isWifiEnabled() ? 1 : 0) + (geoLocationStats.isWifiAlwaysScanning() ? 1 : 0));
            queryParams.put("id", geoLocationStats.getGoogleAid());
            queryParams.put("os", "a");
            queryParams.put("mcc", geoLocationStats.getMcc());
            queryParams.put("mnc", geoLocationStats.getMnc());
        }

        return queryParams;
    }

    public CoverageRequest createRequest(String authorization, String manifestPackage, GeoLocationStats geoLocationStats) {
        Map<String, String> heards = new HashMap<>();
        heards.put("x-beintoo-auth", authorization);
        heards.put("x-elnezo-package", manifestPackage);

        return new CoverageRequest(heards, extractQueryParams(geoLocationStats));
    }

    public void executeCoverageCall(CoverageRequest coverageRequest,
                            FlowInterface<CoverageResponse, CoverageSettings> flowInterface,
                            APICoverageResponseCallback UICoverageCallback) {
        // Both fields are overwritten on every call, so whichever response arrives is delivered to
        // the flow and UI callback set by the latest call.
        this.flowInterface = flowInterface;
        this.UICoverageFlowCallback = UICoverageCallback;
        getApiHelper().executeCall(coverageRequest, this);
    }

    public ServerResponseV2 getServerResponseV2(String bodyString) {
        return ServerResponseV2.fromJSON(bodyString);
    }

    @Override
    public void parsingResponseAndDeliverResults(String bodyString) {
        ServerResponseV2 serverResponseV2 = getServerResponseV2(bodyString);
        CoverageResponse response = parseBodyToResponse(serverResponseV2);
        // parseBodyToResponse returns null exactly when the body carries no coverage settings.
        if (response != null) {
            CoverageSettings coverageSettings = serverResponseV2.getCs();
            // The next allowed call time is now plus the settings' d value converted by
            // Utils.fromMinutesToMills. It is saved only when the status becomes PENDING.
            long coverageAsCurrentMillis = System.currentTimeMillis() + Utils.fromMinutesToMills(serverResponseV2.getCs().getD());
            updatePreferenceFromCoverage(response, coverageSettings, coverageAsCurrentMillis);
            // This must follow the preference update, because the flow reads the just-saved status
            // to choose open or closed.
            flowInterface.notifyAPIResult(response, serverResponseV2.getCs());
            // The third argument is true when the server response has no coverage settings.
            if (UICoverageFlowCallback != null) UICoverageFlowCallback.onResult(true, response, !serverResponseV2.hasCoverageSettings());
        } else {
            IOException exception = new IOException("Coverage settings are null");
            fail(exception);
        }
    }

    @Override
    public void onError(int code) {

    }

    @Override
    public CoverageResponse parseBodyToResponse(ServerResponseV2 body) {
        CoverageResponse response = null;
        if(body.getCs() != null) {
            CoverageSettings coverageSettings = body.getCs();
            boolean isGdpr = coverageSettings.isGDPRCountry();
            // The status code is fixed at 200, and d is narrowed to an int with intValue.
            response = new CoverageResponse(200, coverageSettings.getD().intValue(), isGdpr, coverageSettings.getCountry(), coverageSettings.isCountryOpen());
        }

        return response;
    }

    @Override
    public void fail(IOException e) {
        // A failure reaches only the UI callback, as success false, no response and true. The flow
        // and the stored status are left unchanged.
        if (UICoverageFlowCallback != null) {
            UICoverageFlowCallback.onResult(false, null, true);
        }
    }

    public CoverageFlow.CoverageStatus getCoverageStatus() {
        return coveragePreferences.getCoverageStatus();
    }

    public long retrieveNextCoverageCallMills() {
        return coveragePreferences.retrieveNextCoverageCallMills();
    }

    public void updatePreferenceFromCoverage(CoverageResponse response, CoverageSettings coverageSettings, long coverageAsCurrentMillis) {
        ElnezoSDKImpl.log("CoverageRepository -> updating coverage.");
        coveragePreferences.saveCountry(response.getCountry());
        coveragePreferences.saveIsGDPRCountry(response.isGDPRCountry());

        // CHECKED needs both a country answer and an open country. Anything else becomes PENDING
        // with a retry time, which shouldCallCoverage later compares against the clock.
        if (coverageSettings.hasCountryResponse() && response.isCountryOpen()) {
            coveragePreferences.setCoverageStatus(CoverageFlow.CoverageStatus.CHECKED);
        } else {
            coveragePreferences.setCoverageStatus(CoverageFlow.CoverageStatus.PENDING);
            coveragePreferences.saveNextCoverageCallsMills(coverageAsCurrentMillis);
        }
    }

    public APICoverageResponseCallback getUICoverageFlowCallback() { return this.UICoverageFlowCallback; }
}
