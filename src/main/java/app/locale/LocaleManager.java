package app.locale;

/**
 * The own-number (TPTN) manager as the service hub holds it.
 */
public interface LocaleManager {

    void destroy();

    /** The last reCAPTCHA token a number request carried, or null. */
    String getRecaptchaToken();

    /** True when the stored token is older than a reCAPTCHA token stays valid. */
    boolean isRecaptchaTokenExpired();
}
