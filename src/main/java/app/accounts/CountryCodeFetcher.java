package app.accounts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

import settings.LocalSettings;

/**
 * Finds the country the device is in when no country code is known yet (the SIM's, then the
 * network's, then the locale's) and tells the account's listeners. Runs on the account executor.
 */
public final class CountryCodeFetcher implements Runnable {

    public final Account account;

    public CountryCodeFetcher(Account account) {
        this.account = account;
    }

    @Override
    public void run() {
        String country = null;
        Context context = ((LocalSettings) account.source).context;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        account.notifyCountryCode(TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US));
    }
}
