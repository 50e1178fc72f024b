/*
 * Gates SDK start and data collection with a chain of checks, each logging its reason and
 * returning false at the first failure. canStartSDK runs the base checks (context, preference,
 * Android version) and then the explicit SDK opt-out; canCollect adds coverage status, GDPRManager
 * consent and the advertising opt-out on top. setGDPRPreference can swap the preference, and every
 * later check uses the new one.
 */
package com.elnezo.cuebiqsdk.utils;

import android.content.Context;

import com.elnezo.cuebiqsdk.ElnezoSDKImpl;
import com.elnezo.cuebiqsdk.coverage.CoverageFlow;
import com.elnezo.cuebiqsdk.coverage.CoverageRepository;
import com.elnezo.cuebiqsdk.gdpr.GDPRManager;
import com.elnezo.cuebiqsdk.gdpr.GDPRSharedPref;
import com.elnezo.cuebiqsdk.model.config.Settings;

public class CanCollectCheck {

    public final Context context;
    public final Settings settings;
    public final GDPRManager gdprManager;
    public GDPRSharedPref gdprSharedPref;

    public CanCollectCheck(Context context, 
                           Settings settings, 
                           GDPRManager gdprManager,
                           GDPRSharedPref preference) {

        this.context = context;
        this.settings = settings;
        this.gdprManager = gdprManager;
        this.gdprSharedPref = preference;
    }

    /**
     * Runs before any use of gdprSharedPref, so a null preference returns false instead of
     * throwing; settings is not checked here and must be non-null.
     */
    private boolean firstChecks(){
        if (context == null) {
            ElnezoSDKImpl.log("CanCollectCheck -> SDK has null context.");
            return false;
        }
        if (gdprSharedPref == null) {
            ElnezoSDKImpl.log("CanCollectCheck -> preference is null.");
            return false;
        }
        if (Utils.isAndroidVersionNotSupported(settings.getAmvs())) {
            ElnezoSDKImpl.log("CanCollectCheck -> Android version not supported.");
            return false;
        }
        return true;
    }

    public boolean canCollect(CoverageRepository coverageRepository){
        if (!canStartSDK())
            return false;
        // Only the CHECKED status passes, and every other coverage status stops collection;
        // coverageRepository must be non-null.
        if (coverageRepository.getCoverageStatus() != CoverageFlow.CoverageStatus.CHECKED) {
            ElnezoSDKImpl.log("CanCollectCheck -> Coverage is closed or unchecked.");
            return false;
        }
        if (!gdprManager.canCollect()) {
            ElnezoSDKImpl.log("CanCollectCheck -> GDPR not compliant, stop tracking.");
            return false;
        }
        if (Utils.isOptedOut(settings, gdprSharedPref)){
            ElnezoSDKImpl.log("CanCollectCheck -> device is in OptOut from interest-based advertising, stop tracking.");
            return false;
        }
        return true;
    }


    public boolean canStartSDK(){
        if (!firstChecks()) {
           return false;
        }
        if (!gdprSharedPref.isSDKCollectionEnabled()){
            ElnezoSDKImpl.log("CanCollectCheck -> SDK has explicit opt-out, stop tracking.");
            return false;
        }

        return true;
    }

    /**
     * Setting null makes both canStartSDK and canCollect return false from then on, through
     * firstChecks.
     */
    public void setGDPRPreference(GDPRSharedPref GDPRPreference) {
        this.gdprSharedPref = GDPRPreference;
    }
}
