package com.gartabex.util;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

import app.messaging2.EmergencyNumbers;

/**
 * A wrapper for various libphonenumber operations.
 */
public final class PhoneNumberHelper {

    /**
     * Checks if a number is even a valid phone number.
     * @param number PhoneNumber to check (could be null).
     * @return true if the number is valid, false otherwise.
     */
    public static boolean isValidNumber(final Phonenumber.PhoneNumber number) {
        final PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
        // The null check comes first, so null returns false without reaching the library.
        return number != null && numberUtil.isValidNumber(number);
    }

    /**
     * Gets the country code for a given region code.
     * @param regionCode the region to get the country code from.
     */
    public static int getCountryCode(final String regionCode) {
        final PhoneNumberUtil numberUtil = PhoneNumberUtil.getInstance();
        return numberUtil.getCountryCodeForRegion(regionCode);
    }

    /**
     * Formats a number in E164
     * @param number to format
     * @return number in E164 format
     */
    public static String formatE164(final Phonenumber.PhoneNumber number) {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    public static String formatDialable(final Phonenumber.PhoneNumber number) {
        final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
    }

    /**
     * Formats an address for display; emergency numbers are returned unchanged.
     * @param address to convert.
     * @return formatted phone number.
     */
    public static String formatAddress(final String address) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String returnString = address;
        // Emergency numbers skip parsing and are returned unchanged. Any other string that fails
        // to parse comes back as "".
        if (!EmergencyNumbers.INSTANCE.isEmergencyNumber(address)) {
            returnString = formatNumber(phoneUtil, parseNumber(phoneUtil, address));
        }
        return returnString;
    }

    /**
     * Formats a number for display: internationally if it has a country code or is valid,
     * otherwise in national format, or an empty string if there is nothing to show.
     */
    public static String formatNumber(final PhoneNumberUtil libInstance, final Phonenumber.PhoneNumber number) {

        // "" is returned for a null number, and for a number with no country code that fails the
        // library check and has a national number of 0.
        String number2DisplayInCallScreen = "";

        if (number == null) {
            return number2DisplayInCallScreen;
        }

        // Only numbers lacking a country code and failing the library check are shown nationally.
        // Everything else is shown internationally.
        if (!number.hasCountryCode() && !libInstance.isValidNumber(number)) {
            if (number.getNationalNumber() > 0) {
                number2DisplayInCallScreen = formatNationalNumber(libInstance, number);
            }
        } else {
            number2DisplayInCallScreen = libInstance.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        }
        return number2DisplayInCallScreen;
    }

    /**
     * A null library instance gives "". The fallback prints the national number as a long, so a
     * leading zero is lost: 0123 becomes "123".
     */
    public static String formatNationalNumber(final PhoneNumberUtil libInstance, final Phonenumber.PhoneNumber number) {
        String errorReturnString = "";
        try {
            if (libInstance != null) {
                return libInstance.getNationalSignificantNumber(number);
            } else {
                return errorReturnString;
            }
        } catch (IncompatibleClassChangeError e) {
            // Incompatible library versions: fall back to the raw national number
            return number.getNationalNumber() + "";
        } catch (Exception e) {
            // Logging throws if LogHelper.sink is unset, so that exception escapes instead of ""
            // being returned.
            LogHelper.logError();
            return errorReturnString;
        }
    }

    /**
     * Searches through one array of Strings and returns the String
     * in the same position in a different array
     * @param values the array to be searched
     * @param keys the array to extract the resultant String from
     * @param key the String to be searched by
     * @return the matching entry of keys, null if not found
     */
    public static String findValueByKey(final String[] values, final String[] keys, final String key) {

        // Despite the parameter names, key is looked up in values and the result is taken from
        // keys at the same index. values is read before the null-key check, so a null values array
        // throws even for a null key. keys must be at least as long as values. The first match
        // wins.
        int valueLength = values.length;
        String foundValue = null;
        if (key == null) {
            return null;
        } else {
            for (int i = 0; i < valueLength; i++) {
                if (key.equals(values[i])) {
                    foundValue = keys[i];
                    break;
                }
            }
        }
        return foundValue;
    }

    /**
     * Searches through one array of Strings and returns the String
     * in the same position in a different array
     * @param values the array to extract the resultant String from
     * @param keys the array to be searched
     * @param value the String to be searched by
     * @return the matching entry of values, null if not found
     */
    public static String findKeyByValue(final String[] values, final String[] keys, final String value) {

        // value is looked up in keys and the result is taken from values at the same index. Unlike
        // findValueByKey there is no null guard, so a null value throws NullPointerException.
        // values must be at least as long as keys.
        int valueLength = keys.length;
        String foundValue = null;
            for (int i = 0; i < valueLength; i++) {
                if (value.equals(keys[i])) {
                    foundValue = values[i];
                    break;
                }
            }
        return foundValue;
    }

    /**
     * Parses a number string using the default locale's country.
     * @param string number string to check
     * @param phoneUtil PhoneNumberUtil to use while parsing
     * @return a PhoneNumber object, or null if the number couldn't be parsed
     */
    public static Phonenumber.PhoneNumber parseNumber(final PhoneNumberUtil phoneUtil,
            final String string) {
        Phonenumber.PhoneNumber number = null;
        // A null library instance or an empty string gives null without parsing, and parse
        // exceptions are swallowed. The region comes from the device locale, so the same string
        // can parse differently on different devices.
        if (phoneUtil != null && !StringUtils.isEmpty(string)) {
            try {
                number = phoneUtil.parse(string, Locale.getDefault().getCountry());
            } catch (Exception ignored) {
            }
        }
        return number;
    }

    /**
     * Converts a number string to E164 format.
     * @return the E164 number, or an empty string if it can't be parsed.
     */
    public static String toE164(final String string) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber number = null;
        try {
            // There is no empty-string guard here. A failure is logged, which throws if
            // LogHelper.sink is unset, and otherwise leads to "".
            number = phoneUtil.parse(string, Locale.getDefault().getCountry());
        } catch (Exception e) {
            LogHelper.logError();
        }

        String finalNumber = "";
        if (number != null) {
            finalNumber = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        return finalNumber;
    }

    /* Default helpers: these use the default PhoneNumberUtil instance. */

    /**
     * Parses a number string with the default instance.
     * @param string number string to parse
     * @return a PhoneNumber if successful, null otherwise
     */
    public static Phonenumber.PhoneNumber parseNumberDefault(final String string) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return parseNumber(phoneUtil, string);
    }

    /**
     * Convenience format number which uses the default instance of PhoneNumberUtil.
     * @param number the number to format.
     * @return the formatted number.
     */
    public static String formatDefault(final Phonenumber.PhoneNumber number) {
        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        return formatNumber(phoneUtil, number);
    }

    /**
     * Checks whether a string parses to a valid phone number.
     * @param address the string to check
     * @return whether this string is a valid phone number
     */
    public static boolean isValidPhoneString(final String address) {
        // An unparsable string gives false. An exception from the check is logged and also gives
        // false.
        Phonenumber.PhoneNumber number = parseNumberDefault(address);
        if (number != null) {
            try {
                final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

                return phoneUtil.isValidNumber(number);
            } catch (Exception e) {
                LogHelper.logError();
            }
        }
        return false;
    }


    /* Names other callers use for the helpers above. */

    public static boolean isPhoneNumber(final String address) {
        return isValidPhoneString(address);
    }

    public static String formatPhoneNumber(final String address) {
        return formatAddress(address);
    }

    public static String formatNumberDefault(final Phonenumber.PhoneNumber number) {
        return formatDefault(number);
    }

    public static String normalizeAddress(final Phonenumber.PhoneNumber number) {
        return formatE164(number);
    }

    public static String normalizeNumber(final String address) {
        return toE164(address);
    }

    /**
     * Looks the code up in codes and returns the name at the same index, or null.
     */
    public static String getCountryName(final String[] codes, final String[] names, final String code) {
        return findKeyByValue(names, codes, code);
    }

    /**
     * Keeps only the digits and a plus sign of a dialled or stored number.
     */
    public static String normalize(final String address) {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (Character.isDigit(c) || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The region (ISO 3166 code) the number belongs to, or null when it cannot be parsed.
     */
    public static String getRegionCode(final String address) {
        Phonenumber.PhoneNumber number = parseNumberDefault(address);
        return number == null ? null : PhoneNumberUtil.getInstance().getRegionCodeForNumber(number);
    }

    /**
     * The number in international format, or the input when it cannot be parsed.
     */
    public static String formatInternational(final String address) {
        Phonenumber.PhoneNumber number = parseNumberDefault(address);
        if (number == null) {
            return address;
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    /**
     * A parsed number in international format.
     */
    public static String formatInternational(final Phonenumber.PhoneNumber number) {
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }
}
