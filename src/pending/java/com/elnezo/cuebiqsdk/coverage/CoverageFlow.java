/*
 * Decides whether a coverage call is due and runs it. Callers get a status from
 * retrieveCoverageStatus, ask shouldCallCoverage, and then call executeCoverage. executeCoverage
 * has CoverageRepository build the request and send it, with this flow as the result target. After
 * the repository has parsed a response and saved the new status, it calls notifyAPIResult, which
 * reports open or closed through the optional callback. The status lives in the repository's
 * preferences, so every decision here reads it from there.
 */
package com.elnezo.cuebiqsdk.coverage;

import com.elnezo.cuebiqsdk.api.CoverageOpenCheckedCallback;
import com.elnezo.cuebiqsdk.api.CoverageRequest;
import com.elnezo.cuebiqsdk.api.CoverageResponse;
import com.elnezo.cuebiqsdk.gdpr.GDPRManager;
import com.elnezo.cuebiqsdk.model.wrapper.CoverageSettings;
import com.elnezo.cuebiqsdk.model.wrapper.GeoLocationStats;

public class CoverageFlow implements FlowInterface<CoverageResponse, CoverageSettings> {

    public final CoverageRepository coverageRepository;
    public final CoverageOpenCheckedCallback coverageOpenCheckedCallback;

    public enum CoverageStatus { UNCHECKED, PENDING, CHECKED }

    public CoverageFlow(CoverageRepository coverageRepository, CoverageOpenCheckedCallback coverageOpenCheckedCallback){
        this.coverageRepository = coverageRepository;
        this.coverageOpenCheckedCallback = coverageOpenCheckedCallback;
    }

    public void executeCoverage(String authorization, String manifestPackage,
                                 GeoLocationStats geoLocationStats) {
        // Passes a null UI callback; the repository checks for null before each use.
        executeCoverage(authorization, manifestPackage, geoLocationStats, null);
    }

    public void executeCoverage(String authorization, String manifestPackage,
                                final GeoLocationStats geoLocationStats, final APICoverageResponseCallback coverageResponseCallback) {
        final CoverageRequest coverageRequest = coverageRepository.createRequest(authorization, manifestPackage, geoLocationStats);
        coverageRepository.executeCoverageCall(coverageRequest, this, coverageResponseCallback);
    }

    @Override
    public void notifyAPIResult(CoverageResponse coverageResponse, CoverageSettings CoverageSettings) {
        // Both arguments are ignored. The outcome is read back from the status the repository
        // saved just before calling here: CHECKED means open, and PENDING or UNCHECKED means
        // closed.
        if (coverageOpenCheckedCallback != null) {
            if (coverageRepository.getCoverageStatus() == CoverageStatus.CHECKED) {
                coverageOpenCheckedCallback.coverageIsOpen();
            } else {
                coverageOpenCheckedCallback.coverageIsClosed();
            }
        }
    }

    public CoverageStatus retrieveCoverageStatus(GDPRManager gdprManager) {
        CoverageStatus status = coverageRepository.getCoverageStatus();
        // A true answer here forces UNCHECKED whatever is stored, which makes shouldCallCoverage
        // return true.
        if (gdprManager.shouldRetrieveCountryStatus()) {
            status = CoverageStatus.UNCHECKED;
        }
        return status;
    }

    public boolean shouldCallCoverage(CoverageStatus status) {
        switch (status) {
            case UNCHECKED:
                return true;
            case PENDING:
                // The comparison is strict: with a stored time of 1000, a call at 1000 returns
                // false and a call at 1001 returns true.
                return System.currentTimeMillis() > coverageRepository.retrieveNextCoverageCallMills();
            case CHECKED:
            default:
                return false;
        }
    }

}
