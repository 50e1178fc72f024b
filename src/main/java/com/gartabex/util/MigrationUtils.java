package com.gartabex.util;

import com.gartabex.network.responses.UserAttributesResponse;

/**
 * Utility class for migration operations.
 */
public class MigrationUtils {
    private static final String BILLING_MIGRATION = "BILLING_MIGRATED";
    private static final String BILLING_MIGRATION_VALUE = "TRUE";
    private static final String TEXTPLUS_MEMBER_ID = "TEXTPLUS_MEMBER_ID";

    /**
     * Checks if the user should be migrated based on the attributes declared in the user attributes response.
     * @return
     *      <true> if the user should be migrated. <false> otherwise.
     */
    public static boolean shouldMigrateUser(UserAttributesResponse.Attribute[] attributes) {
        boolean shouldMigrate = true;
        // A null array throws here. An empty one means no migration, while a non-empty list
        // lacking BILLING_MIGRATED still migrates.
        if (attributes.length != 0) {
            for (UserAttributesResponse.Attribute a : attributes) {
                // Only the first BILLING_MIGRATED attribute counts, and its value must equal TRUE,
                // ignoring case, to skip migration.
                if (a.getName().equalsIgnoreCase(BILLING_MIGRATION)) {
                    if (a.getValue().equalsIgnoreCase(BILLING_MIGRATION_VALUE)) {
                        shouldMigrate = false;
                    }
                    break;
                }
            }
        } else {
            shouldMigrate = false;
        }
        return shouldMigrate;
    }

    /**
     * Returns the first TEXTPLUS_MEMBER_ID value, with the name matched ignoring case, or null
     * when none is present.
     */
    public static String getTextPlusMemberId(UserAttributesResponse response) {
        String memberID = null;
        for (UserAttributesResponse.Attribute a : response.getResponseBody().getUserAttributes().getUserAttributes()) {
            if (a.getName().equalsIgnoreCase(TEXTPLUS_MEMBER_ID)) {
                memberID = a.getValue();
                break;
            }
        }
        return memberID;
    }
}
