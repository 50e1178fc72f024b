package location;

/**
 * Told the two-letter country code of where the device is, once it is known.
 */
public interface CountryCodeListener {

    void onCountryCodeRetrieved(String iso2LetterCountryCode);
}
