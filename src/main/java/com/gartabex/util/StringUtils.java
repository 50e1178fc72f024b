package com.gartabex.util;

import com.gartabex.data.ContactMethod;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.data.User;
import app.services.AppServices;
import com.gartabex.user.UserService;
import com.neovisionaries.i18n.CountryCode;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * String, contact-method and user-locale helpers used across the app.
 */
public final class StringUtils {

    /**
     * Orders contact methods by type (JID, TPTN, e-mail, phones, handler), then by address.
     */
    public static final Comparator<ContactMethod> CONTACT_METHOD_ORDER = new Comparator<ContactMethod>() {
        @Override
        public int compare(ContactMethod method1, ContactMethod method2) {
            ContactMethod.ContactMethodType type1 = method1.getContactMethodType();
            ContactMethod.ContactMethodType type2 = method2.getContactMethodType();
            int byType = Integer.compare(type1 == null ? Integer.MAX_VALUE : type1.ordinal(),
                    type2 == null ? Integer.MAX_VALUE : type2.ordinal());
            if (byType != 0) {
                return byType;
            }
            String address1 = method1.getAddress() == null ? "" : method1.getAddress();
            String address2 = method2.getAddress() == null ? "" : method2.getAddress();
            return address1.compareToIgnoreCase(address2);
        }
    };

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Also counts text made only of white space as empty.
     */
    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence text) {
        return isEmpty(text);
    }

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static void sort(List<ContactMethod> contactMethods) {
        synchronized (contactMethods) {
            Collections.sort(contactMethods, CONTACT_METHOD_ORDER);
        }
    }

    public static void sortList(List<ContactMethod> contactMethods) {
        sort(contactMethods);
    }

    public static boolean isPhoneContactMethod(ContactMethod contactMethod) {
        if (contactMethod == null || contactMethod.getContactMethodType() == null) {
            return false;
        }
        switch (contactMethod.getContactMethodType()) {
            case TPTN:
            case PSTN_HOME:
            case PSTN_MOBILE:
            case PSTN_OTHER:
            case PSTN_WORK:
                return true;
            default:
                return false;
        }
    }

    public static boolean isPhoneNumber(ContactMethod contactMethod) {
        return isPhoneContactMethod(contactMethod);
    }

    public static boolean isBlankAddress(ContactMethod contactMethod) {
        return contactMethod == null || isEmptyText(contactMethod.getAddress());
    }

    /**
     * The MD5 digest of the text as 32 hex digits.
     */
    public static String hashString(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signed-in user's country, else the device's; US when neither is known.
     */
    public static CountryCode getCountryCode(AppServices gartaBexAPI) {
        String country = gartaBexAPI == null ? null : getBillingCountry(gartaBexAPI.getUserService());
        CountryCode code = isEmpty(country) ? null : CountryCode.getByCode(country, false);
        return code == null ? CountryCode.US : code;
    }

    public static CountryCode getUserCountry(AppServices gartaBexAPI) {
        return getCountryCode(gartaBexAPI);
    }

    public static String getBillingCountry(UserService userService) {
        User user = userService == null ? null : userService.getLoggedInUser();
        if (user != null && !isEmpty(user.getCountry())) {
            return user.getCountry();
        }
        return Locale.getDefault().getCountry();
    }

    /**
     * The signed-in user's locale (for example en_US), else the device's.
     */
    public static String getUserRegion(UserService userService) {
        User user = userService == null ? null : userService.getLoggedInUser();
        if (user != null && !isEmpty(user.getLocale())) {
            return user.getLocale();
        }
        return Locale.getDefault().toString();
    }

    /**
     * The first own number (TPTN) of the current persona, or "" when there is none.
     */
    public static String getUserPhoneNumber(UserService userService) {
        User user = userService == null ? null : userService.getLoggedInUser();
        if (user != null) {
            Persona persona = user.getCurrentPersona();
            List<Tptn> tptns = persona.getTptns();
            if (tptns != null) {
                for (Tptn tptn : tptns) {
                    if (!isEmpty(tptn.getPhoneNumber())) {
                        return tptn.getPhoneNumber();
                    }
                }
            }
        }
        return "";
    }
}
