/*
 * Recognises short emergency-service numbers in message addresses. Two static maps hold the known
 * numbers: one maps a number to several regions, the other to a single region. Only their keys are
 * checked, by exact string match. The maps are filled when INSTANCE is built, so checks go through
 * that instance.
 */
package app.messaging2;

import com.gartabex.data.ContactMethod;

import app.network.ServiceUrlBuilder;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class EmergencyNumbers {

    public static HashMap<String, String> countryByCode;
    public static HashMap<String, List<String>> multiCountryCodes;
    public static final EmergencyNumbers INSTANCE = new EmergencyNumbers();

    /**
     * Replaces both static maps, so each new instance refills them.
     */
    public EmergencyNumbers() {
        multiCountryCodes = new HashMap<>();
        multiCountryCodes.put("911", Arrays.asList("US", "CA"));
        multiCountryCodes.put("933", Collections.singletonList("US"));
        multiCountryCodes.put("311", Collections.singletonList("US"));
        multiCountryCodes.put("811", Collections.singletonList("US"));

        countryByCode = new HashMap<>();
        countryByCode.put("112", "EU");
        countryByCode.put("100", "IL");
        countryByCode.put("000", "AU");
        countryByCode.put("101", "AR");
        countryByCode.put("190", "BR");
        countryByCode.put("111", "NZ");
        countryByCode.put("191", "TH");
        countryByCode.put("117", "PH");
        countryByCode.put("110", "JP");
        countryByCode.put("119", "JM");
        countryByCode.put("080", "MX");
        countryByCode.put("066", "MX");
        countryByCode.put("065", "MX");
        countryByCode.put("068", "MX");
        countryByCode.put("999", "UK");
    }

    public final boolean isEmergencyContact(ContactMethod contactMethod) {
        return isEmergencyNumber(contactMethod.getAddress());
    }

    public final boolean isEmergencyNumber(String to) {
        boolean result = false;

        // A null or empty address is never an emergency number.
        if (to != null && !to.isEmpty()) {
            // Strips the SMS domain suffix, so "911@" plus the domain matches as "911". Keys keep
            // their leading zeros, so "000" matches but "0" does not.
            to = to.replace("@" + ServiceUrlBuilder.smsDomain, "");
            if (countryByCode.containsKey(to) || multiCountryCodes.containsKey(to)) {
                result = true;
            }
        }
        return result;
    }
}
