package com.gartabex.util;

import app.services.AppServices;
import com.gartabex.user.UserService;
import com.neovisionaries.i18n.CountryCode;

import java.util.Locale;

/**
 * Small helpers of the older service classes.
 */
public final class Util {

    private Util() {
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static String md5Hash(String text) {
        return StringUtils.hashString(text).toLowerCase(Locale.US);
    }

    public static CountryCode getCountryCode(AppServices gartaBexAPI) {
        return StringUtils.getCountryCode(gartaBexAPI);
    }

    public static String getLanguage(UserService userService) {
        return StringUtils.getUserRegion(userService);
    }
}
