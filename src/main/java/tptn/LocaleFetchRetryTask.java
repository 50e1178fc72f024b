/*
 * Runnable that makes one call to TptnManager.fetchLocales for a fixed country code, so the fetch
 * can be queued for later.
 */
package tptn;

public final class LocaleFetchRetryTask implements Runnable {
    public final TptnManager manager;
    public final String countryCode;

    public LocaleFetchRetryTask(final TptnManager manager, final String countryCode) {
        this.manager = manager;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        this.manager.fetchLocales(this.countryCode);
    }
}
