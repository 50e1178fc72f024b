package app.locale;

/**
 * The own-number (TPTN) manager as the service hub holds it.
 */
public interface LocaleManager {

    void destroy();
}
