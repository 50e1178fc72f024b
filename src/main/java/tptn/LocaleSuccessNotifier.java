/*
 * Runnable that hands one listener the two maps from a locale fetch: division labels to lists of
 * locale ids, and available locale ids to subdivision labels. TptnManager posts one per listener,
 * and every one holds the same two map objects.
 */
package tptn;

import app.locale.LocaleFetchListener;

import java.util.HashMap;

public final class LocaleSuccessNotifier implements Runnable {
    public final LocaleFetchListener listener;
    public final HashMap localesByDivision;
    public final HashMap localeSubdivisions;

    public LocaleSuccessNotifier(final LocaleFetchListener listener, final HashMap localesByDivision, final HashMap localeSubdivisions) {
        this.listener = listener;
        this.localesByDivision = localesByDivision;
        this.localeSubdivisions = localeSubdivisions;
    }

    @Override
    public void run() {
        this.listener.onFetchAvailableLocaleSuccess(this.localesByDivision, this.localeSubdivisions);
    }
}
