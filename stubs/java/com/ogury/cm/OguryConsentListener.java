// Stand-in for the Ogury consent SDK (Ogury Choice Manager): only the members the app calls.
package com.ogury.cm;

import com.ogury.core.OguryError;

public interface OguryConsentListener {
    void onComplete(OguryChoiceManager.Answer answer);

    void onError(OguryError error);
}
