/*
 * Base for the consent dialogs: it holds the text provider that subclasses fetch disclaimer text
 * from, and coordinator picks the independent or all-or-nothing variant.
 */
package com.elnezo.cuebiqsdk.gdpr;

import android.app.Activity;

import com.elnezo.cuebiqsdk.api.APIHelperImpl;
import com.elnezo.cuebiqsdk.network.DefaultNetworkConfiguration;
import com.elnezo.cuebiqsdk.network.OkHttpClientProvider;

public abstract class GDPRConsentCoordinator {

    public GDPRTextProvider textProvider;

    public GDPRConsentCoordinator() {
        // Default wiring builds the provider on the shared OkHttp client and the default network
        // configuration; the other constructor lets a provider be supplied instead.
        this.textProvider = new GDPRTextProvider(new APIHelperImpl(OkHttpClientProvider.get().getHTTPClient()), new DefaultNetworkConfiguration());
    }

    public GDPRConsentCoordinator(GDPRTextProvider textProvider) {
        this.textProvider = textProvider;
    }

    public abstract void startShowingDialog(Activity context, GDPRCoordinatorListener listener);

    public static GDPRConsentCoordinator coordinator(boolean isIndependent) {
        return isIndependent ? new GDPRIndependentCoordinator() : new GDPRAllOrNothingCoordinator();
    }
}
