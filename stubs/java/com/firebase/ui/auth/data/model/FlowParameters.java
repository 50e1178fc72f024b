// Stand-in for FirebaseUI Auth's sign-in flow settings (com.firebase.ui.auth.data.model.FlowParameters).
package com.firebase.ui.auth.data.model;

import com.firebase.ui.auth.AuthUI;

import java.util.ArrayList;
import java.util.List;

public class FlowParameters {

    public final String appName;
    public final List<AuthUI.IdpConfig> providers;
    public final int themeId;
    public final String termsOfServiceUrl;
    public final String privacyPolicyUrl;

    public FlowParameters(String appName, List<AuthUI.IdpConfig> providers, AuthUI.IdpConfig defaultProvider, int themeId,
                          int logoId, String termsOfServiceUrl, String privacyPolicyUrl, boolean enableCredentials,
                          boolean enableHints, boolean enableAnonymousUpgrade, boolean alwaysShowProviderChoice,
                          boolean lockOrientation, String emailLink, Object passwordResetSettings, Object authMethodPickerLayout) {
        this.appName = appName;
        this.providers = new ArrayList<>(providers);
        this.themeId = themeId;
        this.termsOfServiceUrl = termsOfServiceUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }
}
