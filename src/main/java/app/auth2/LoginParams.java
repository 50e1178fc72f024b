/*
 * Immutable holder of a provider id, locale and region; EMPTY is a shared instance whose three
 * fields are all empty strings.
 */
package app.auth2;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class LoginParams {

    public static final LoginParams EMPTY = new LoginParams("", "", "");
    public final String providerId;
    public final String locale;
    public final String region;

    public LoginParams(String provider_id, String locale, String region) {
        this.providerId = provider_id;
        this.locale = locale;
        this.region = region;
    }
}
