package com.gartabex.data;

/**
 * The title and description of a product in one locale. Stored as JSON under these field names.
 */
public class EntitlementTranslation {

    private final String locale;
    private final String entitlementTitle;
    private final String entitlementDescription;

    public EntitlementTranslation(String locale, String entitlementTitle, String entitlementDescription) {
        this.locale = locale;
        this.entitlementTitle = entitlementTitle;
        this.entitlementDescription = entitlementDescription;
    }

    public String getLocale() {
        return locale;
    }

    public String getEntitlementTitle() {
        return entitlementTitle;
    }

    public String getEntitlementDescription() {
        return entitlementDescription;
    }
}
