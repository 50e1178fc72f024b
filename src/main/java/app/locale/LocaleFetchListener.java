package app.locale;

import java.util.HashMap;
import java.util.List;

/**
 * Callbacks of the own-number (TPTN) manager: the area-code list, the allocation of a new number,
 * the reCAPTCHA request and the user reload that follows an allocation. They run on the manager's
 * handler.
 */
public interface LocaleFetchListener {

    void onFetchAvailableLocaleSuccess(HashMap<String, List<String>> localesByDivision, HashMap<String, String> localeSubdivisions);

    /** code is an Integer status or a String reason. */
    void onFetchAvailableLocaleFailure(Object code);

    void onFetchAvailableLocaleFinish();

    void onGetNewTptnByLocaleSuccess(String phoneNumber);

    /** code is an Integer status or a String reason. */
    void onGetNewTptnByLocaleFailure(Object code, String message);

    void onGetNewTptnByLocaleIdFinish();

    void onRecaptchaValidationRequired(String message);

    void onTptnAllocationSucceeded(String personaId, String requestKey);
}
