/*
 * Declares the service that requests a Tptn by locale or by area code, reclaims one for a persona,
 * fetches locales, and registers TptnServiceListener objects. Only reclaimTptn reports a result
 * directly; getTptnSync returns void, so InviteServiceImpl re-reads the persona's hasTptn
 * afterwards to learn whether it worked.
 */
package com.gartabex.configuration;

import com.neovisionaries.i18n.CountryCode;
import com.gartabex.data.Persona;
import com.gartabex.data.Tptn;
import com.gartabex.npi.Destroyable;

public interface TptnService extends Destroyable {
    /**
     * The error codes are the consecutive ints 1001 to 1004, so one int tells the four cases
     * apart.
     */
    int ERROR_NO_PERMISSIONS = 1001;
    int ERROR_TPTN_NOT_AVAILABLE = 1002;
    int ERROR_TPTN_IS_EMPTY = 1003;
    int ERROR_TPTN_UNKNOWN = 1004;

    void getNewTPTNByLocaleId(final String localeId, final String requestId);

    void getTptnSync(final String areaCode, final String requestId, final CountryCode countryCode, final String loginType);

    void getTptn(String areaCode, String requestId, CountryCode countryCode, String loginType);

    void getTptn(final String areaCode, final String requestId, final CountryCode countryCode);

    boolean reclaimTptn(Persona persona, Tptn tptn);

    void fetchLocales(String requestId);

    void fetchLocalesFromRemote(String requestId);

    void registerTptnServiceListener(final TptnServiceListener tptnServiceListener);

    void unregisterTptnServiceListener(final TptnServiceListener tptnServiceListener);

}
