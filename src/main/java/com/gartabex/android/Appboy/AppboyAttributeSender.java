/*
 * Reads profile data of the logged-in user from the GartaBexAPI user service and storage and
 * pushes it to the Appboy SDK as standard and custom user attributes and as custom events.
 * startAppboy stores the Android context and setAppboyNPI the API object; the sending methods read
 * both, and each of them except forceUpdateTptn sends nothing while no context is set. Values are
 * first copied into fields and then sent. Custom attributes and the TPTN are compared with copies
 * kept in StorageWrapper, so only changed values are sent and saved again. Event properties arrive
 * as a HashMap and are converted to AppboyProperties before logging.
 */
package com.gartabex.android.Appboy;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.telephony.TelephonyManager;

import com.appboy.Appboy;
import com.appboy.enums.Gender;
import com.appboy.enums.Month;
import com.appboy.models.outgoing.AppboyProperties;
import com.gartabex.analytics.AppboyAttributeSenderWrapper;
import com.gartabex.android.util.DateUtil;
import com.gartabex.android.util.MvnoUtil;
import com.gartabex.data.Balance;
import com.gartabex.data.Matchable;
import com.gartabex.data.Tptn;
import com.gartabex.data.User;
import com.gartabex.npi.GartaBexAPI;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.util.EntitlementUtil;
import com.gartabex.util.Logger;
import com.gartabex.util.PhoneUtils;
import com.gartabex.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class AppboyAttributeSender implements AppboyAttributeSenderWrapper {

    private static final String TAG = AppboyAttributeSender.class.getName();

    private static final String EMPTY_VALUE = "";

    /**
     * Set once by startAppboy and never replaced; while it is null the sending methods do nothing,
     * so it also acts as the "started" flag.
     */
    private Context mContext;

    private Activity mActivity;

    /**
     * Must be set through setAppboyNPI before the sending methods run, because they call its user
     * service and storage.
     */
    private GartaBexAPI mGartaBexAPI;

    /**
     * These start empty and keep the last values read, so they carry over between calls when a
     * later read is skipped.
     */
    private String mUserId = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mGender = "";
    private String mCountry = "";
    private String mHomeCity = "";
    private String mEmailVerified = "";
    /**
     * Value of the last PSTN matchable found by setPhoneOrEmailAppboyAttribute; if a later call
     * finds none, the earlier number stays and is sent again.
     */
    private String mPhoneVerified = "";
    private String mAvatarImageUrl = "";
    /**
     * Date of birth as epoch milliseconds in decimal text; it is parsed back to a long when sent.
     */
    private String mDateOfBirth = "";
    /**
     * Filled from storage by setStandardAppboyAttributes just before getCity reads them.
     */
    private double latitude;
    private double longitude;
    /**
     * Hold TelephonyManager SIM_STATE_* and PHONE_TYPE_* constants.
     */
    private int mSimState;
    private int mPhoneType;
    private String mSimOperator = "";
    /**
     * Three-state flags: -1 unknown (not logged in, or no matchables), 0 no, 1 yes; sent as ints.
     */
    private int mHasAdFree;
    private int mHasVerifiedEmail;
    private int mHasVerifiedPhone;
    /**
     * Formatted TPTN phone number, or "" when the persona has none.
     */
    private String userTptnNumber = "";
    /**
     * Starts at -1 and stays there until a logged-in call to setCustomAppboyAttributes reads the
     * balance.
     */
    private double userTptnChangeCounter = -1;
    private String mMvnoStatus = "";

    /**
     * Only the first call takes effect; once a context is stored, later calls are ignored even if
     * they pass a non-Context. A first call with any other type throws ClassCastException and
     * leaves the sender unstarted.
     */
    public void startAppboy(Object context) {
        if (mContext == null) {
            if (context instanceof Context) {
                mContext = (Context) context;
            } else {
                throw new ClassCastException("First parameter needs to be the context");
            }
        }
    }

    public void setAppboyNPI(GartaBexAPI gartaBexAPI) {
        this.mGartaBexAPI = gartaBexAPI;
    }

    public String getmEmailVerified() {
        return mEmailVerified;
    }

    /**
     * Sends name, gender, country, home city and date of birth of the logged-in user. It does
     * nothing without a context or a logged-in user.
     */
    public void setStandardAppboyAttributes() {
        if(mContext != null){
            if(mGartaBexAPI.getUserService().getLoggedInUser() != null){
                User user = mGartaBexAPI.getUserService().getLoggedInUser();
                // A missing coordinate reads as 0.0, because the 0L default is widened to double.
                longitude = mGartaBexAPI.getStorage().getDoubleValue("longitude", 0L);
                latitude = mGartaBexAPI.getStorage().getDoubleValue("latitude", 0L);

                mFirstName = user.getCurrentPersona().getFirstName();
                mLastName = user.getCurrentPersona().getLastName();
                mGender = user.getCurrentPersona().getSex();
                // Without a date of birth, mDateOfBirth keeps its earlier value, so an older date
                // can be sent again.
                if(user.getDateOfBirth() != null) {
                    mDateOfBirth = Long.toString(user.getDateOfBirth().getTime());
                }
                mCountry = user.getCountry();

                // The city comes from reverse geocoding the stored coordinates. On IOException the
                // city is cleared, so no home city is sent this time.
                try {
                    mHomeCity = getCity(mContext);
                } catch (IOException e) {
                    mHomeCity = "";
                    e.printStackTrace();
                }

                // Null or empty values skip the setter, so Appboy keeps whatever it already has
                // for that attribute.
                if(mFirstName != null && !mFirstName.isEmpty()) {
                    Appboy.getInstance(mContext).getCurrentUser().setFirstName(mFirstName);
                }

                if(mLastName != null && !mLastName.isEmpty()) {
                    Appboy.getInstance(mContext).getCurrentUser().setLastName(mLastName);
                }

                // Mapping: "M" gives MALE and "F" gives FEMALE. "Unk" passes null to setGender.
                // Any other text, such as "X", sends nothing.
                if(mGender != null && !mGender.isEmpty()) {
                    if(mGender.contentEquals("M")) {
                        Appboy.getInstance(mContext).getCurrentUser().setGender(Gender.MALE);
                    } else if (mGender.contentEquals("F")) {
                        Appboy.getInstance(mContext).getCurrentUser().setGender(Gender.FEMALE);
                    } else if (mGender.contentEquals("Unk")) {
                        Appboy.getInstance(mContext).getCurrentUser().setGender(null);
                    }
                }

                if(mCountry != null && !mCountry.isEmpty()) {
                    Appboy.getInstance(mContext).getCurrentUser().setCountry(mCountry);
                }

                if(mHomeCity != null && !mHomeCity.isEmpty()) {
                    Appboy.getInstance(mContext).getCurrentUser().setHomeCity(mHomeCity);
                }

                if(mDateOfBirth != null && !mDateOfBirth.isEmpty()) {
                    // The stored millis are split by DateUtil into year, month and day.
                    // Month.valueOf needs the upper-case constant name, so the month text is
                    // upper-cased with Locale.US, for example "March" to "MARCH" to Month.MARCH.
                    // Any other text makes valueOf throw IllegalArgumentException.
                    Appboy.getInstance(mContext).getCurrentUser().setDateOfBirth(DateUtil.getYear(Long.parseLong(mDateOfBirth)), Month.valueOf(DateUtil.getMonthFull(Long.parseLong(mDateOfBirth)).toUpperCase(Locale.US)), DateUtil.getDay(Long.parseLong(mDateOfBirth)));
                }
            }
        }
    }

    /**
     * Picks one email and one phone number from the user's matchables and sends them. A verified
     * email is preferred over an unverified one.
     */
    public void setPhoneOrEmailAppboyAttribute() {
        if(mContext != null) {
            ArrayList<String> verifiedEmails = new ArrayList<String>();
            ArrayList<String> nonVerifiedEmails= new ArrayList<String>();
            if(mGartaBexAPI.getUserService().getLoggedInUser() != null) {
                // EMAIL and EMAIL_PRIMARY are handled the same way and split by verification
                // status. Phone numbers are taken whatever their status.
                for (Matchable match : mGartaBexAPI.getUserService().getLoggedInUser().getMatchables()) {
                    if (Matchable.MatchableType.EMAIL.equals(match.getType()) || Matchable.MatchableType.EMAIL_PRIMARY.equals(match.getType())) {
                        if (match.getStatus() == Matchable.MatchableStatus.VERIFIED) {
                            verifiedEmails.add(match.getValue());
                        } else {
                            nonVerifiedEmails.add(match.getValue());
                        }
                    } else if (Matchable.MatchableType.PSTN.equals(match.getType())) {
                        // Each PSTN match overwrites the previous one, so the last PSTN in list
                        // order is sent.
                        mPhoneVerified = match.getValue();
                    }
                }
            }
            if(!verifiedEmails.isEmpty()){
                Collections.sort(verifiedEmails);
                Appboy.getInstance(mContext).getCurrentUser().setEmail(verifiedEmails.get(0));
            } else if(!nonVerifiedEmails.isEmpty()){
                Collections.sort(nonVerifiedEmails);
                Appboy.getInstance(mContext).getCurrentUser().setEmail(nonVerifiedEmails.get(0));
            }

            if(mPhoneVerified != null && !mPhoneVerified.isEmpty()) {
                Appboy.getInstance(mContext).getCurrentUser().setPhoneNumber(mPhoneVerified);
            }
        }
    }

    /**
     * Sends the avatar URL of the current persona. With no logged-in user, the URL from an earlier
     * call, if any, is sent again.
     */
    public void setAvatarAppboyAttribute() {
        if(mContext != null) {
            if(mGartaBexAPI.getUserService().getLoggedInUser() != null) {
                mAvatarImageUrl = mGartaBexAPI.getUserService().getLoggedInUser().getCurrentPersona().getAvatarUrl();
            }

            if(mAvatarImageUrl != null && !mAvatarImageUrl.isEmpty()) {
                Appboy.getInstance(mContext).getCurrentUser().setAvatarImageUrl(mAvatarImageUrl);
            }
        }
    }

    /**
     * Switches the Appboy current user to the logged-in user's id, so attributes set afterwards
     * through getCurrentUser are recorded on that user.
     */
    public void setUserId() {
        // An empty id is skipped without a log line; only the not-logged-in or unstarted case logs
        // "unset".
        if(mContext != null && mGartaBexAPI.getUserService().isLoggedIn()) {
            mUserId = mGartaBexAPI.getUserService().getLoggedInUser().getUserId();
            if (!Util.isEmpty(mUserId)) {
                Logger.debug(TAG, "setUserId \u2013 id: " + mUserId);
                Appboy.getInstance(mContext).changeUser(mUserId);
            }
        } else {
            Logger.debug(TAG, "setUserId \u2013 user ID is unset");
        }
    }

    /**
     * Reverse-geocodes the latitude and longitude fields with the device's default locale. Returns
     * "" when no address is found, and may return null when the address has no locality.
     */
    private String getCity(Context ctx) throws IOException {
        String city = EMPTY_VALUE;
        Geocoder gcd = new Geocoder(ctx, Locale.getDefault());
        // At most one address is requested; only the closest match is used.
        List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
        if (addresses != null && addresses.size() > 0) {
            city = addresses.get(0).getLocality();
        }

        return city;
    }

    /**
     * Gathers device and account flags, the MVNO status and the TPTN data. Each is sent and saved
     * only if it differs from the value in storage. Without an API object or a context it does
     * nothing.
     */
    public void setCustomAppboyAttributes() {
        if(mContext != null && mGartaBexAPI != null) {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(tm != null) {
                // If reading telephony state throws, the values fall back to unknown SIM and no
                // phone type, so a change is still recorded.
                try {
                    this.mSimState = tm.getSimState();
                    this.mPhoneType = tm.getPhoneType();
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    this.mSimState = TelephonyManager.SIM_STATE_UNKNOWN;
                    this.mPhoneType = TelephonyManager.PHONE_TYPE_NONE;
                }
                // The operator is read only when the SIM is ready; otherwise the previous value is
                // kept.
                if( mSimState == TelephonyManager.SIM_STATE_READY) {
                    this.mSimOperator = tm.getSimOperator();
                }
            }
            // The flags are reset on every call, so a logged-out call stores and sends -1.
            mHasAdFree = -1;
            mHasVerifiedEmail = -1;
            mHasVerifiedPhone = -1;

            if(mGartaBexAPI.getUserService().isLoggedIn()){

                mMvnoStatus = MvnoUtil.getAnalyticsMvnoStatusString(mContext, mGartaBexAPI);

                User user = mGartaBexAPI.getUserService().getLoggedInUser();
                if(EntitlementUtil.hasAdFree(user)){
                    mHasAdFree = 1;
                } else{
                    mHasAdFree = 0;
                }

                // The flag ends as 1 at the first verified email and as 0 once any other matchable
                // is seen. An empty list leaves it at -1. For example, [PSTN, verified EMAIL]
                // gives 0 and then 1.
                for (Matchable matchable : user.getMatchables()) {
                    if (matchable != null && (Matchable.MatchableType.EMAIL.equals(matchable.getType()) || Matchable.MatchableType.EMAIL_PRIMARY.equals(matchable.getType())) && matchable.getStatus() == Matchable.MatchableStatus.VERIFIED) {
                        mHasVerifiedEmail = 1;
                        break;
                    } else {
                        mHasVerifiedEmail = 0;
                    }
                }
                // Same three-way rule for verified PSTN numbers.
                for (Matchable matchable : user.getMatchables()) {
                    if (matchable != null && Matchable.MatchableType.PSTN.equals(matchable.getType()) && matchable.getStatus() == Matchable.MatchableStatus.VERIFIED) {
                        mHasVerifiedPhone = 1;
                        break;
                    } else {
                        mHasVerifiedPhone = 0;
                    }
                }
                // Use the first non-empty TPTN of the current persona
                userTptnNumber = "";
                // The number is cleared first, so a persona without a usable TPTN sends and stores
                // "".
                if (user.getCurrentPersona() != null) {
                    for (Tptn tptn : user.getCurrentPersona().getTptns()) {
                        if (tptn != null && tptn.getPhoneNumber() != null && tptn.getPhoneNumber().length() > 0) {
                            userTptnNumber = PhoneUtils.formatPhoneNumber(tptn.getPhoneNumber());
                            break;
                        }
                    }
                }
                // The NUM_NPTN_CHANGED balance is kept as a double and compared exactly against
                // the stored value.
                userTptnChangeCounter = user.getBalanceForType(Balance.BalanceType.NUM_NPTN_CHANGED);
            }

            // Only attributes that differ from the stored values are sent
            StorageWrapper storage = mGartaBexAPI.getStorage();
            // Without storage nothing is sent, because every attribute depends on a saved value to
            // compare against.
            if(storage != null) {
                int savedSimState = storage.getCurrentSimState();
                int savedPhoneType = storage.getCurrentPhoneType();
                String savedSimOperator = storage.getCurrentNetworkOperator();

                int savedHasAdFree = storage.getCurrentAdFreeStatus();
                int savedHasVerifiedEmail = storage.getVerifiedEmailAddressStatus();
                int savedHasVerifiedPhone = storage.getVerifiedPhoneNumberStatus();
                String savedMvnoStatus = storage.getCurrentMvnoStatus();
                String savedUserTptnNumber = storage.getCurrentUserTptnNumber();
                double savedUserTptnChangeCounter = storage.getCurrentTptnChangeCounter();

                // Example: stored SIM state 1, now 5. The attribute is sent and 5 is saved, so a
                // repeat call with 5 sends nothing.
                if(savedSimState != mSimState) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0currentSimState updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("currentSimState", mSimState);
                    storage.saveCurrentSimState(mSimState);
                }

                if(savedPhoneType != mPhoneType) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0currentPhoneType updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("currentPhoneType", mPhoneType);
                    storage.saveCurrentPhoneType(mPhoneType);
                }

                if(!savedSimOperator.equals(mSimOperator)) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0currentNetworkOperator updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("currentNetworkOperator", mSimOperator);
                    storage.saveCurrentNetworkOperator(mSimOperator);
                }

                if(!savedMvnoStatus.equals(mMvnoStatus)) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0mvnoStatus updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("mvnoStatus", mMvnoStatus);
                    storage.saveCurrentMvnoStatus(mMvnoStatus);
                }

                if(savedHasAdFree != mHasAdFree) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0hasAdFree updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("hasAdFree", mHasAdFree);
                    storage.saveCurrentAdFreeStatus(mHasAdFree);
                }

                if(savedHasVerifiedEmail != mHasVerifiedEmail) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0hasVerifiedEmail updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("hasVerifiedEmail", mHasVerifiedEmail);
                    storage.saveVerifiedEmailAddressStatus(mHasVerifiedEmail);
                }

                if(savedHasVerifiedPhone != mHasVerifiedPhone) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0hasVerifiedPhone updated");
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("hasVerifiedPhone", mHasVerifiedPhone);
                    storage.saveVerifiedPhoneNumberStatus(mHasVerifiedPhone);
                }
                Logger.debug(TAG,"savedUserTptnNumber " + savedUserTptnNumber);
                Logger.debug(TAG,"userTptnNumber " + userTptnNumber);

                // A null stored number always counts as changed. Otherwise the comparison ignores
                // case.
                if(savedUserTptnNumber == null || !savedUserTptnNumber.equalsIgnoreCase(userTptnNumber)) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0userTptnNumber updated "+ userTptnNumber);
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("currentNPTN", userTptnNumber);
                    storage.saveUserTptnNumber(userTptnNumber);
                }
                Logger.debug(TAG,"savedUserTptnChangeCounter " + savedUserTptnChangeCounter);
                Logger.debug(TAG,"userTptnChangeCounter " + userTptnChangeCounter);
                // The counter is sent as text, so a balance of 3 becomes "3.0".
                if(savedUserTptnChangeCounter !=  userTptnChangeCounter) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0userTptnNumberCount updated "+ userTptnChangeCounter);
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("changeNPTNBalance", String.valueOf(userTptnChangeCounter));
                    storage.saveUserTptnChangeCounter(userTptnChangeCounter);
                }
            }
        }

    }

    /**
     * The properties are converted before the context check. An empty event name is ignored. A
     * null or empty map logs the event without properties.
     */
    public void sendCustomAppboyEvent(String event, HashMap<String, Object> objectAppboyProperties) {
        AppboyProperties appboyProperties = convertHashMapToAppboyProperties(objectAppboyProperties);
        if(mContext != null) {
            if (!Util.isEmpty(event)) {
                if (appboyProperties != null && appboyProperties.size() > 0) {
                    Appboy.getInstance(mContext).logCustomEvent(event, appboyProperties);
                } else {
                    Appboy.getInstance(mContext).logCustomEvent(event);
                }
            }
        }
    }

    /**
     * Stores and sends the given E.164 number as the current TPTN without reading the persona. It
     * uses the same formatting and comparison as setCustomAppboyAttributes, so a later call there
     * compares the persona's number against this saved value.
     */
    public void forceUpdateTptn(String e164tptn) {
        if (mGartaBexAPI.getUserService().isLoggedIn()) {
            userTptnNumber = "";
            userTptnNumber = PhoneUtils.formatPhoneNumber(e164tptn);
            StorageWrapper storage = mGartaBexAPI.getStorage();
            if (storage != null) {
                String savedUserTptnNumber = storage.getCurrentUserTptnNumber();
                Logger.debug(TAG, "savedUserTptnNumber " + savedUserTptnNumber);
                Logger.debug(TAG, "userTptnNumber " + userTptnNumber);

                if (savedUserTptnNumber == null || !savedUserTptnNumber.equalsIgnoreCase(userTptnNumber)) {
                    Logger.debug(TAG, "setCustomAppboyAttributes() \u2013\u2013\u00a0userTptnNumber updated " + userTptnNumber);
                    Appboy.getInstance(mContext).getCurrentUser().setCustomUserAttribute("currentNPTN", userTptnNumber);
                    storage.saveUserTptnNumber(userTptnNumber);
                }
            }
        }
    }

    /**
     * Returns null for a null map. Only String, Integer, Double, Float, Boolean and Date values
     * are copied; other types (for example a Long 5L) and null values are skipped without notice.
     */
    private AppboyProperties convertHashMapToAppboyProperties(HashMap<String, Object> objectHashMap) {
        AppboyProperties appboyProperties = null;
        if(objectHashMap != null) {
            appboyProperties = new AppboyProperties();
            Set<String> keys = objectHashMap.keySet();
            for(String key : keys) {
                Object value = objectHashMap.get(key);

                if(value instanceof String) {
                    appboyProperties.addProperty(key, (String) value);
                } else if (value instanceof Integer) {
                    appboyProperties.addProperty(key, (int)value);
                } else if (value instanceof Double) {
                    appboyProperties.addProperty(key, (double)value);
                } else if (value instanceof Float) {
                    appboyProperties.addProperty(key, (float)value);
                } else if (value instanceof Boolean) {
                    appboyProperties.addProperty(key, (boolean)value);
                } else if (value instanceof Date) {
                    appboyProperties.addProperty(key, (Date)value);
                }
            }
        }
        return appboyProperties;
    }
}
