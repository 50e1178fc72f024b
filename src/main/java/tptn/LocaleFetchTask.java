/*
 * Runnable that makes one blocking TptnManager.fetchLocales call for its country code whenever an
 * executor or handler runs it.
 */
package tptn;

public final class LocaleFetchTask implements Runnable {
    public final TptnManager manager;
    public final String countryCode;

    public LocaleFetchTask(final TptnManager manager, final String countryCode) {
        this.manager = manager;
        this.countryCode = countryCode;
    }

    @Override
    public void run() {
        this.manager.fetchLocales(this.countryCode);
    }
}
