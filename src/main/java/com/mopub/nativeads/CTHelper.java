/*
 * Reports whether server extras are non-null and contain a CT_SLOTID key, whatever its value.
 */
package com.mopub.nativeads;

import java.util.Map;

public class CTHelper {
    public static final String KEY_CT_SLOTID = "CT_SLOTID";

    public static boolean extrasAreValid(final Map<String, String> serverExtras) {
        return serverExtras != null && serverExtras.containsKey(KEY_CT_SLOTID);
    }
}
