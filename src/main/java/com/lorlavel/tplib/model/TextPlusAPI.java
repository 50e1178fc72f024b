package com.lorlavel.tplib.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlavel.tplib.data.EmailAddress;
import com.lorlavel.tplib.data.PhoneNumber;
import com.lorlavel.tplib.data.TimeInterval;
import com.lorlavel.tplib.data.Username;
import com.lorlavel.tplib.util.Pair;
import com.lorlavel.tplib.view.billing.BasePurchaseFragment.CatalogEntry;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The old app's backend facade. Calls run on a background thread and answer on the main thread.
 * The account calls go to the app's current backend (the setting "gartabex.backend.url"): sign-in
 * buys a ticket-granting ticket and a service ticket from the ticket service and reads the user;
 * registration, nickname, e-mail and phone verification and numbers use the user and persona
 * API; the profile, preferences, voice enrolment, offered numbers and upgrade records use the
 * older app's routes of the backend; the store's packs and purchase registration use the store
 * API.
 */
public class TextPlusAPI {

    private static final String TAG = "LORLAVEL-API";

    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:8080/";

    /** A call's answer. */
    public interface DataCallback<T> {
        void callback(T data);
    }

    /** A call's answer as a list (empty or null on failure). */
    public interface ListCallback<T> {
        void callback(List<T> data);
    }

    /** Whether a call succeeded. */
    public interface SimpleCallback {
        void callback(Boolean success);
    }

    public enum LoginResult { SUCCESS, LOGIN_INCORRECT, NETWORK_ERROR }

    public enum RegistrationResult {
        SUCCESS, NO_TPTN, NO_VOICE, USERNAME_INVALID, USERNAME_NOT_AVAILABLE, EMAIL_IN_USE, AGE_INVALID, NETWORK_ERROR
    }

    public enum SendVerificationCodeResult {
        SUCCESS, FAILURE, PHONE_BLANK, PHONE_INVALID, PHONE_IN_USE, PHONE_NUMBER_CHANGE, PHONE_ALREAD_VERIFIED
    }

    public enum UpdateEmailResult { SUCCESS, EMAIL_INVALID, EMAIL_IN_USE, EMAIL_ALREADY_VERIFIED, NETWORK_ERROR }

    /** The kinds of number upgrades the server can record. */
    public enum MtuType { TPTN_NEW_REGISTRATION, TPTN_UPGRADE }

    /** A number offered to the user. */
    public static class TptnPhoneNumber {
        public String value;

        public TptnPhoneNumber(String value) {
            this.value = value;
        }
    }

    /** The regions of a country, each with its areas. */
    public static class TptnRegionsAndAreas {
        public String regionLabel;
        public String areaLabel;
        public List<TptnRegion> tptnRegions = new ArrayList<TptnRegion>();
    }

    /** What a join request came to: in, waiting for the owner's approval, or refused (full). */
    public enum JoinCommunityResult { SUCCESS, PENDING, FULL }

    /**
     * A community as its about screen shows it. isMember is "approved", "pending" or "none";
     * joinType 0 lets anyone join, inviteType 0 lets any member invite.
     */
    public static class CommunityDetails {
        public String id;
        public String name;
        public String owner;
        public String ownerRealName;
        public int numMembers;
        public String isMember;
        public String description;
        public int joinType;
        public int inviteType;
        public String rcvNotify;
        public long retrieveTimestamp;
    }

    /** One page of a member search. */
    public static class UserSearchResult {
        public int totalPages;
        public List<LorlavelMember> members = new ArrayList<LorlavelMember>();
    }

    public static String serverUrl() {
        String url = System.getProperty("gartabex.backend.url", DEFAULT_SERVER_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).build();
    private volatile String personaId;
    private final List<TpContact> friends = new ArrayList<TpContact>();
    private final Map<String, CommunityDetails> communities = new java.util.concurrent.ConcurrentHashMap<String, CommunityDetails>();
    private final Map<String, List<LorlavelMember>> communityMembers = new java.util.concurrent.ConcurrentHashMap<String, List<LorlavelMember>>();

    public TextPlusAPI(Context context) {
        this.context = context;
    }

    private UserPrefs prefs() {
        return new UserPrefs(context);
    }

    // ----- HTTP

    /** A reply of the backend: status code and JSON body (null when there is none). */
    static final class Reply {
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            this.code = code;
            this.body = body;
        }

        boolean ok() {
            return code >= 200 && code < 300;
        }

        JsonObject object() {
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        }
    }

    Reply call(String method, String path, Object body, boolean authorized) throws IOException {
        Request.Builder request = new Request.Builder().url(serverUrl() + path);
        RequestBody requestBody = body == null ? null
                : RequestBody.create(new Gson().toJson(body), MediaType.get("application/json;charset=UTF-8"));
        if (requestBody == null && ("POST".equals(method) || "PATCH".equals(method))) {
            requestBody = RequestBody.create(new byte[0], null);
        }
        request.method(method, requestBody);
        String token = prefs().getToken();
        if (authorized && token != null) {
            request.header("Authorization", "CASST " + token);
        }
        Response response = http.newCall(request.build()).execute();
        try {
            String text = response.body() == null ? "" : response.body().string();
            JsonElement json = null;
            if (text.trim().length() > 0) {
                try {
                    json = JsonParser.parseString(text);
                } catch (RuntimeException e) {
                    json = null;
                }
            }
            return new Reply(response.code(), json);
        } finally {
            response.close();
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            m.put((String) keyValues[i], keyValues[i + 1]);
        }
        return m;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private interface Job<T> {
        T run() throws IOException;
    }

    /** Runs job in the background and hands its result (fallback on an I/O error) to answer. */
    private <T> void run(final Job<T> job, final T fallback, final DataCallback<T> answer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = job.run();
                } catch (IOException e) {
                    Log.w(TAG, "backend call failed", e);
                    result = fallback;
                }
                final T value = result;
                if (answer != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.callback(value);
                        }
                    });
                }
            }
        });
    }

    private void run(Job<Boolean> job, final SimpleCallback answer) {
        run(job, Boolean.FALSE, answer == null ? null : new DataCallback<Boolean>() {
            @Override
            public void callback(Boolean data) {
                answer.callback(data);
            }
        });
    }

    private <T> void runList(Job<List<T>> job, final ListCallback<T> answer) {
        run(job, null, answer == null ? null : new DataCallback<List<T>>() {
            @Override
            public void callback(List<T> data) {
                answer.callback(data);
            }
        });
    }

    // ----- account

    /** Reads the signed-in user and keeps its values. */
    private boolean loadUser() throws IOException {
        Reply me = call("GET", "me?projection=downsized1", null, true);
        if (!me.ok()) {
            return false;
        }
        JsonObject user = me.object();
        JsonObject persona = user.has("primaryPersona") && user.get("primaryPersona").isJsonObject()
                ? user.getAsJsonObject("primaryPersona") : new JsonObject();
        personaId = string(persona, "id");
        String first = string(persona, "firstName");
        String last = string(persona, "lastName");
        String nickname = string(persona, "displayName");
        if (nickname == null && first != null) {
            nickname = last == null ? first : first + " " + last;
        }
        String tptn = null;
        if (persona.has("tptns") && persona.get("tptns").isJsonArray()) {
            for (JsonElement e : persona.getAsJsonArray("tptns")) {
                if (e.isJsonObject() && "ALLOCATED".equals(string(e.getAsJsonObject(), "status"))) {
                    tptn = string(e.getAsJsonObject(), "phoneNumber");
                }
            }
        }
        JsonObject credential = user.has("credential") && user.get("credential").isJsonObject()
                ? user.getAsJsonObject("credential") : new JsonObject();
        UserPrefs.Editor editor = prefs().edit()
                .setMemberId(string(user, "id"))
                .setUsername(string(credential, "username"))
                .setNickname(nickname)
                .setTptnCountryCode(string(user, "country"));
        editor.setTptnPhoneNumber(tptn == null ? null : PhoneNumber.parse(tptn));
        editor.commit();
        return true;
    }

    /** A ticket-granting ticket for the credentials, then a service ticket; null when refused. */
    private String signIn(String username, String password) throws IOException {
        Reply tgt = call("POST", "v2/ticket/ticketgranting/user", map("username", username, "password", password), false);
        if (!tgt.ok()) {
            return null;
        }
        Reply st = call("POST", "v2/ticket/service",
                map("ticketGrantingTicket", string(tgt.object(), "ticket"), "service", "textplus"), false);
        return st.ok() ? string(st.object(), "ticket") : null;
    }

    public void login(final String username, final String password, DataCallback<LoginResult> callback) {
        run(new Job<LoginResult>() {
            @Override
            public LoginResult run() throws IOException {
                String ticket = signIn(username, password);
                if (ticket == null) {
                    return LoginResult.LOGIN_INCORRECT;
                }
                prefs().edit().setToken(ticket).commit();
                return loadUser() ? LoginResult.SUCCESS : LoginResult.NETWORK_ERROR;
            }
        }, LoginResult.NETWORK_ERROR, callback);
    }

    public void logout(SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() {
                prefs().edit().setToken(null).setMemberId(null).setUsername(null).setNickname(null).setVoiceEnabled(false).commit();
                personaId = null;
                return Boolean.TRUE;
            }
        }, callback);
    }

    /** Reads the signed-in user again; nothing happens when nobody is signed in. */
    public void refreshUser() {
        if (!prefs().isLoggedIn()) {
            return;
        }
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return loadUser();
            }
        }, (SimpleCallback) null);
    }

    /** Has the backend send a password reset to the verified addresses of the account. */
    public void resetPassword(final String usernameEmailOrPhone, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return call("POST", "verifiedInfo/passwordReset", map("value", usernameEmailOrPhone), false).ok();
            }
        }, callback);
    }

    /**
     * The member who uses the e-mail address, or null. The backend looks addresses up only for a
     * signed-in user; before registration there is none to ask with, so the answer is null and the
     * backend decides at registration.
     */
    public void getLorlavelMember(final Username username, final PhoneNumber phone, final String memberId,
            final EmailAddress email, DataCallback<LorlavelMember> callback) {
        run(new Job<LorlavelMember>() {
            @Override
            public LorlavelMember run() {
                return null;
            }
        }, null, callback);
    }

    /** Answers true when the name is still free. */
    public void checkUsernameAvailable(final String username, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                Reply r = call("GET", "users/search/existsByUsername?username=" + URLEncoder.encode(username, "UTF-8"), null, false);
                return r.ok() && r.body != null && !r.body.getAsString().equals("true");
            }
        }, callback);
    }

    public void fullRegistration(final Username username, final EmailAddress email, final String password,
            final TimeInterval birthDate, final String referrer, final String gender, final String countryCode,
            final String areaCode, final String nickname, final boolean newFriendNotification, final boolean getTptn,
            final boolean getVoice, DataCallback<RegistrationResult> callback) {
        run(new Job<RegistrationResult>() {
            @Override
            public RegistrationResult run() throws IOException {
                if (username == null) {
                    return RegistrationResult.USERNAME_INVALID;
                }
                String[] names = nickname == null ? new String[] {""} : nickname.trim().split(" ", 2);
                Reply r = call("POST", "users", map("username", username.getUsername(), "password", password,
                        "email", email == null ? null : email.toString(), "firstName", names[0],
                        "lastName", names.length > 1 ? names[1] : null, "displayName", nickname,
                        "country", countryCode), false);
                if (r.code == 409) {
                    return RegistrationResult.USERNAME_NOT_AVAILABLE;
                }
                if (r.code == 400) {
                    return RegistrationResult.USERNAME_INVALID;
                }
                if (!r.ok()) {
                    return RegistrationResult.NETWORK_ERROR;
                }
                String ticket = signIn(username.getUsername(), password);
                if (ticket == null) {
                    return RegistrationResult.NETWORK_ERROR;
                }
                prefs().edit().setToken(ticket).commit();
                loadUser();
                if (getTptn && (areaCode == null || !allocate(areaCode))) {
                    return RegistrationResult.NO_TPTN;
                }
                return getVoice ? RegistrationResult.NO_VOICE : RegistrationResult.SUCCESS;
            }
        }, RegistrationResult.NETWORK_ERROR, callback);
    }

    /** Saves the first and last name (the nickname shows both). */
    public void updateNickname(final String firstName, final String lastName, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                if (personaId == null && !loadUser()) {
                    return Boolean.FALSE;
                }
                String nickname = lastName == null || lastName.length() == 0 ? firstName : firstName + " " + lastName;
                Reply r = call("PATCH", "personas/" + personaId,
                        map("firstName", firstName, "lastName", lastName, "displayName", nickname), true);
                if (r.ok()) {
                    prefs().edit().setNickname(nickname).commit();
                }
                return r.ok();
            }
        }, callback);
    }

    /** Sends a verification to the e-mail address (the backend confirms it by link). */
    public void updateEmail(final EmailAddress email, final boolean verify, DataCallback<UpdateEmailResult> callback) {
        run(new Job<UpdateEmailResult>() {
            @Override
            public UpdateEmailResult run() throws IOException {
                if (email == null) {
                    return UpdateEmailResult.EMAIL_INVALID;
                }
                Reply r = call("POST", "verifications", map("verificationType", "EMAIL", "value", email.toString()), true);
                if (r.code == 409) {
                    return UpdateEmailResult.EMAIL_IN_USE;
                }
                if (r.code == 400) {
                    return UpdateEmailResult.EMAIL_INVALID;
                }
                return r.ok() ? UpdateEmailResult.SUCCESS : UpdateEmailResult.NETWORK_ERROR;
            }
        }, UpdateEmailResult.NETWORK_ERROR, callback);
    }

    /** Sends a code to the phone; the user types it into {@link #verifyPhone}. */
    public void sendVerificationCode(final PhoneNumber phone, final boolean changePhoneNumber,
            DataCallback<SendVerificationCodeResult> callback) {
        run(new Job<SendVerificationCodeResult>() {
            @Override
            public SendVerificationCodeResult run() throws IOException {
                if (phone == null) {
                    return SendVerificationCodeResult.PHONE_BLANK;
                }
                Reply r = call("POST", "verifications",
                        map("verificationType", "PHONE", "value", phone.getNumberWithCountryCode()), true);
                if (r.code == 409) {
                    return SendVerificationCodeResult.PHONE_IN_USE;
                }
                if (r.code == 400) {
                    return SendVerificationCodeResult.PHONE_INVALID;
                }
                return r.ok() ? SendVerificationCodeResult.SUCCESS : SendVerificationCodeResult.FAILURE;
            }
        }, SendVerificationCodeResult.FAILURE, callback);
    }

    public void verifyPhone(final PhoneNumber phone, final String code, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                Reply r = call("POST", "verifiedInfo/confirmPhone/" + URLEncoder.encode(code, "UTF-8") + "/"
                        + URLEncoder.encode(phone.getNumberWithCountryCode(), "UTF-8"), null, true);
                if (r.ok()) {
                    prefs().edit().setPhone(phone).commit();
                }
                return r.ok();
            }
        }, callback);
    }

    /** Forgets the verified phone; answers the number that was removed. */
    public void clearPhone(DataCallback<String> callback) {
        run(new Job<String>() {
            @Override
            public String run() {
                PhoneNumber old = prefs().getPhone();
                prefs().edit().setPhone(null).commit();
                return old == null ? null : old.getNumber();
            }
        }, null, callback);
    }

    // ----- numbers

    /** The areas of a country where a number can be had: regions are divisions, areas the locales. */
    public void getTptnRegionsAndAreas(final String countryCode, DataCallback<TptnRegionsAndAreas> callback) {
        run(new Job<TptnRegionsAndAreas>() {
            @Override
            public TptnRegionsAndAreas run() throws IOException {
                return regionsAndAreas(countryCode);
            }
        }, null, callback);
    }

    private TptnRegionsAndAreas regionsAndAreas(String countryCode) throws IOException {
        Reply r = call("GET", "tptnLocales?country=" + URLEncoder.encode(countryCode == null ? "" : countryCode, "UTF-8"), null, true);
        if (!r.ok()) {
            return null;
        }
        TptnRegionsAndAreas result = new TptnRegionsAndAreas();
        Map<String, TptnRegion> regions = new LinkedHashMap<String, TptnRegion>();
        JsonElement list = r.object().get("tptnLocales");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : (JsonArray) list) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("available") && !o.get("available").getAsBoolean()) {
                    continue;
                }
                String division = string(o, "divisionLabel");
                TptnRegion region = regions.get(division);
                if (region == null) {
                    region = new TptnRegion(division);
                    regions.put(division, region);
                }
                region.addArea(string(o, "localeId"), string(o, "subdivisionLabel"));
            }
        }
        result.tptnRegions.addAll(regions.values());
        return result;
    }

    private boolean allocate(String localeId) throws IOException {
        if (personaId == null && !loadUser()) {
            return false;
        }
        Reply r = call("POST", "tptn/allocate/" + personaId, map("localeId", localeId), true);
        if (r.ok()) {
            loadUser();
        }
        return r.ok();
    }

    /** Takes a number in the area (an area code is a locale id of the backend). */
    public void ownTPTNByAreaCode(String countryCode, final String areaCode, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return allocate(areaCode);
            }
        }, callback);
    }

    /**
     * Numbers offered in the area (a locale id of the backend); with no area, in the first area of
     * the user's country that has numbers.
     */
    public void getTptnPhoneNumbersForAreacode(final String areaCode, ListCallback<TptnPhoneNumber> callback) {
        runList(new Job<List<TptnPhoneNumber>>() {
            @Override
            public List<TptnPhoneNumber> run() throws IOException {
                String localeId = areaCode;
                if (localeId == null) {
                    TptnRegionsAndAreas areas = regionsAndAreas(prefs().getTptnCountryCode());
                    if (areas == null || areas.tptnRegions.isEmpty()) {
                        return null;
                    }
                    localeId = areas.tptnRegions.get(0).getAreaCodes().get(0);
                }
                Reply r = call("GET", "tptn/numbers?localeId=" + path(localeId), null, true);
                if (!r.ok()) {
                    return null;
                }
                List<TptnPhoneNumber> numbers = new ArrayList<TptnPhoneNumber>();
                for (JsonElement e : r.object().getAsJsonArray("phoneNumbers")) {
                    numbers.add(new TptnPhoneNumber(e.getAsString()));
                }
                return numbers;
            }
        }, callback);
    }

    /** Takes an offered number; the user's earlier number is released. */
    public void confirmTPTNPhoneNumber(final String value, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                if (personaId == null && !loadUser()) {
                    return Boolean.FALSE;
                }
                boolean ok = call("POST", "tptn/confirm/" + path(personaId), map("phoneNumber", value), true).ok();
                return ok && loadUser();
            }
        }, callback);
    }

    /** Records an upgrade of the user's number of the given kind with the server. */
    public void createMtu(final MtuType type, final boolean a, final boolean b, final boolean c, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return call("POST", "users/" + path(prefs().getMemberId()) + "/mtus",
                        map("type", type.name(), "flags", new boolean[] {a, b, c}), true).ok();
            }
        }, callback);
    }

    /** Minutes each product of the last product list gives, by SKU. */
    private final Map<String, Integer> productMinutes = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    /**
     * The packs the store sells: the backend's consumable products that add to the balance, each
     * with its SKU and name. Null when they cannot be read.
     */
    public void getProductList(String countryCode, DataCallback<List<CatalogEntry>> callback) {
        run(new Job<List<CatalogEntry>>() {
            @Override
            public List<CatalogEntry> run() throws IOException {
                Reply r = call("GET", "getStoreProducts", null, true);
                if (!r.ok() || r.body == null || !r.body.isJsonArray()) {
                    return null;
                }
                List<CatalogEntry> entries = new ArrayList<CatalogEntry>();
                for (JsonElement e : r.body.getAsJsonArray()) {
                    JsonObject product = e.getAsJsonObject();
                    if (!"CONSUMABLE".equals(string(product, "productType")) || !product.has("productFeatures")) {
                        continue;
                    }
                    for (JsonElement f : product.getAsJsonArray("productFeatures")) {
                        if ("CREDIT".equals(string(f.getAsJsonObject(), "balanceType"))) {
                            productMinutes.put(string(product, "productId"), integer(f.getAsJsonObject(), "value"));
                            entries.add(new CatalogEntry(string(product, "productId"), string(product, "name")));
                        }
                    }
                }
                return entries;
            }
        }, null, callback);
    }

    /**
     * Registers a store purchase of the product with the server, which grants it only when the
     * store saw it paid. Answers the minutes it gave, or null when the server refused it.
     */
    public void registerPurchase(final String productId, final String receipt, final String signature, final String orderId,
            DataCallback<Integer> callback) {
        run(new Job<Integer>() {
            @Override
            public Integer run() throws IOException {
                Reply r = call("POST", "registerPurchaseEvent", map("platform", "android", "user_id", prefs().getMemberId(),
                        "receipt_data", receipt, "receipt_signature", signature, "product_id", productId, "order_id", orderId), true);
                return r.ok() ? productMinutes.get(productId) : null;
            }
        }, null, callback);
    }

    // ----- voice, push, profile

    /** Enrols the user in voice calling; the app then counts voice as enabled. */
    public void enrollVoiceCallService(SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                boolean ok = call("POST", "users/" + path(prefs().getMemberId()) + "/voice", null, true).ok();
                if (ok) {
                    prefs().edit().setVoiceEnabled(true).commit();
                }
                return ok;
            }
        }, callback);
    }

    /** Marks this device as the user's voice device (registering it when the server lacks it). */
    public void registerVoiceDevice(SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                if (personaId == null && !loadUser()) {
                    return Boolean.FALSE;
                }
                Reply r = call("PATCH", "v2/devices/" + path(personaId) + "/" + path(prefs().getToken()) + "/" + path(prefs().getDeviceId()),
                        map("voiceEnabled", true), true);
                if (r.code == 404) {
                    r = call("POST", "v2/devices", map("deviceUDID", prefs().getDeviceId(), "voiceEnabled", true, "platform", "android"), true);
                }
                return r.ok();
            }
        }, callback);
    }

    /** Registers this device with its C2DM registration id as the user's push device. */
    public void registerPushDevice(final String registration, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return call("POST", "v2/devices", map("deviceUDID", prefs().getDeviceId(), "pushToken", registration,
                        "pushTokenType", "C2DM", "pushEnabled", true, "platform", "android"), true).ok();
            }
        }, callback);
    }

    /** Stops pushes to this device. */
    public void unregisterPushDevice(SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                if (personaId == null && !loadUser()) {
                    return Boolean.FALSE;
                }
                return call("PATCH", "v2/devices/" + path(personaId) + "/" + path(prefs().getToken()) + "/" + path(prefs().getDeviceId()),
                        map("pushEnabled", false), true).ok();
            }
        }, callback);
    }

    /** Saves the birth date and the gender on the user's persona. */
    public void updateProfile(final TimeInterval dob, final String gender, DataCallback<LoginResult> callback) {
        run(new Job<LoginResult>() {
            @Override
            public LoginResult run() throws IOException {
                if (personaId == null && !loadUser()) {
                    return LoginResult.LOGIN_INCORRECT;
                }
                Reply r = call("PATCH", "personas/" + path(personaId) + "/profile", map("birthDate",
                        String.format(java.util.Locale.US, "%04d-%02d-%02d", dob.getYear(), dob.getMonth(), dob.getDay()), "sex", gender), true);
                if (r.code == 401 || r.code == 403) {
                    return LoginResult.LOGIN_INCORRECT;
                }
                return r.ok() ? LoginResult.SUCCESS : LoginResult.NETWORK_ERROR;
            }
        }, LoginResult.NETWORK_ERROR, callback);
    }

    public void updateAutoSyncAndFacebookNotification(boolean autoSync, boolean facebookNotification, SimpleCallback callback) {
        updatePreferences(map("autoSync", autoSync, "facebookNotification", facebookNotification), callback);
    }

    /** What other members may see of the user, and whether the user is listed in searches. */
    public void updateUserPreference(boolean communities, boolean age, boolean aboutMe, boolean homeTown,
            boolean searchable, SimpleCallback callback) {
        updatePreferences(map("displayMyCommunities", communities, "displayAge", age, "displayAboutMe", aboutMe,
                "displayHomeTown", homeTown, "searchable", searchable), callback);
    }

    private void updatePreferences(final Map<String, Object> values, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return call("PATCH", "users/" + path(prefs().getMemberId()) + "/preferences", values, true).ok();
            }
        }, callback);
    }

    // ----- members and friends

    /** A member as the matchables search answers it: the persona with the value it matched. */
    private static LorlavelMember member(JsonObject match) {
        JsonObject persona = match.has("persona") && match.get("persona").isJsonObject()
                ? match.getAsJsonObject("persona") : new JsonObject();
        LorlavelMember member = new LorlavelMember(string(persona, "id"));
        member.setUsername(Username.parseFromServer(string(persona, "handle")));
        String nickname = string(persona, "displayName");
        if (nickname == null && string(persona, "firstName") != null) {
            nickname = string(persona, "lastName") == null ? string(persona, "firstName")
                    : string(persona, "firstName") + " " + string(persona, "lastName");
        }
        member.setNickname(nickname);
        member.setAvatarURL(string(persona, "avatarUrl"));
        String type = string(match, "type");
        String value = string(match, "value");
        if ("email".equals(type)) {
            member.setEmail(EmailAddress.parse(value));
        } else if ("phone".equals(type) || "tptn".equals(type)) {
            member.setPhone(PhoneNumber.parse(value));
        }
        return member;
    }

    /** The members who own any of the values (usernames, numbers, e-mail addresses), one per match. */
    private List<LorlavelMember> findMembers(List<String> values) throws IOException {
        List<LorlavelMember> members = new ArrayList<LorlavelMember>();
        if (values.isEmpty()) {
            return members;
        }
        StringBuilder query = new StringBuilder("matchables/search/findByValueIn?");
        for (String value : values) {
            query.append("value=").append(URLEncoder.encode(value, "UTF-8")).append('&');
        }
        Reply r = call("GET", query.substring(0, query.length() - 1), null, true);
        if (!r.ok()) {
            throw new IOException("member search answered " + r.code);
        }
        if (r.body != null && r.body.isJsonArray()) {
            for (JsonElement e : r.body.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    members.add(member(e.getAsJsonObject()));
                }
            }
        }
        return members;
    }

    private static void addAll(List<String> to, List<String> values) {
        if (values != null) {
            to.addAll(values);
        }
    }

    /**
     * The members with any of the usernames, numbers or e-mail addresses (none when the backend
     * cannot be asked). The backend finds members by these values only; member ids are not
     * searchable there.
     */
    public void searchMembersList(final List<String> usernames, final List<String> memberIds, final List<String> phones,
            final List<String> emails, ListCallback<LorlavelMember> callback) {
        runList(new Job<List<LorlavelMember>>() {
            @Override
            public List<LorlavelMember> run() throws IOException {
                List<String> values = new ArrayList<String>();
                addAll(values, usernames);
                addAll(values, phones);
                addAll(values, emails);
                try {
                    return findMembers(values);
                } catch (IOException e) {
                    // the matching screens take no answer as no matches
                    return new ArrayList<LorlavelMember>();
                }
            }
        }, callback);
    }

    /** The members whose username, number or e-mail address is the phrase (the backend matches whole values). */
    public void getLorlavelMemberSearchResults(final String phrase, ListCallback<LorlavelMember> callback) {
        runList(new Job<List<LorlavelMember>>() {
            @Override
            public List<LorlavelMember> run() throws IOException {
                return findMembers(Collections.singletonList(phrase));
            }
        }, callback);
    }

    /**
     * A page of the people search. The backend matches whole usernames and e-mail addresses (as
     * the search settings allow) and has no profiles of age, gender or about-me to filter on: the
     * answer is one page.
     */
    public void advancedUserSearch(final String text, int minAge, int maxAge, String gender, final boolean usernames,
            final boolean emails, boolean realNames, boolean aboutMe, boolean avatars, final int page,
            DataCallback<UserSearchResult> callback) {
        run(new Job<UserSearchResult>() {
            @Override
            public UserSearchResult run() throws IOException {
                UserSearchResult result = new UserSearchResult();
                result.totalPages = 1;
                String phrase = text == null ? "" : text.trim();
                if (page == 0 && phrase.length() > 0 && (usernames || (emails && EmailAddress.isValid(phrase)))) {
                    result.members.addAll(findMembers(Collections.singletonList(phrase)));
                }
                return result;
            }
        }, new UserSearchResult(), callback);
    }

    /** The friends found last time among the device's contacts (kept for this run of the app). */
    public List<TpContact> getCachedFriends() {
        synchronized (friends) {
            return new ArrayList<TpContact>(friends);
        }
    }

    public void updateFriends(List<TpContact> found) {
        synchronized (friends) {
            friends.clear();
            friends.addAll(found);
        }
    }

    // ----- conversations and communities cached from pushes

    /** A conversation or community as the last push told of it: its latest post and that post's author. */
    public static class CachedConvo {
        public String id;
        public long timestamp;
        public String lastMessage;
        public String senderId;
        public String senderUsername;
        public String senderNickname;
        public String senderPhone;
        public String senderAvatar;
        public String mediaUrl;
        public String groupName;
        public int activeCount;
        public int pendingCount;
        public int unread;
        public boolean invite;
    }

    private final Map<String, CachedConvo> cachedConversations = new java.util.concurrent.ConcurrentHashMap<String, CachedConvo>();
    private final Map<String, CachedConvo> cachedCommunities = new java.util.concurrent.ConcurrentHashMap<String, CachedConvo>();

    /** The conversations cached from pushes, latest post first. */
    public List<CachedConvo> getCachedConversations() {
        return sorted(cachedConversations);
    }

    /** The communities cached from pushes, latest post first. */
    public List<CachedConvo> getCachedCommunities() {
        return sorted(cachedCommunities);
    }

    private static List<CachedConvo> sorted(Map<String, CachedConvo> cache) {
        List<CachedConvo> list = new ArrayList<CachedConvo>(cache.values());
        java.util.Collections.sort(list, new java.util.Comparator<CachedConvo>() {
            @Override
            public int compare(CachedConvo a, CachedConvo b) {
                return Long.compare(b.timestamp, a.timestamp);
            }
        });
        return list;
    }

    private static boolean cachePost(Map<String, CachedConvo> cache, String id, long timestamp, String message, String senderId,
            String username, String nickname, String phone, String avatar, String mediaUrl, boolean countUnread,
            boolean onlyIfNewer, boolean invite) {
        if (id == null || id.length() == 0) {
            return false;
        }
        synchronized (cache) {
            CachedConvo convo = cache.get(id);
            boolean known = convo != null;
            if (!known) {
                convo = new CachedConvo();
                convo.id = id;
                cache.put(id, convo);
            }
            if (!known || !onlyIfNewer || timestamp >= convo.timestamp) {
                convo.timestamp = timestamp;
                convo.lastMessage = message;
                convo.senderId = senderId;
                convo.senderUsername = username;
                convo.senderNickname = nickname;
                convo.senderPhone = phone;
                convo.senderAvatar = avatar;
                convo.mediaUrl = mediaUrl;
            }
            if (countUnread) {
                convo.unread++;
            }
            convo.invite = invite;
            return known;
        }
    }

    /**
     * Puts a chat post from a push into the conversation cache. True when the conversation was
     * cached already (its list can refresh from the cache), false when the push brought it first.
     */
    public boolean updateCachedConversations(String cid, long timestamp, String message, String senderId, String username,
            String nickname, String phone, String avatar, String mediaUrl, int activeCount, int pendingCount,
            boolean countUnread, boolean onlyIfNewer) {
        boolean known = cachePost(cachedConversations, cid, timestamp, message, senderId, username, nickname, phone, avatar,
                mediaUrl, countUnread, onlyIfNewer, false);
        CachedConvo convo = cachedConversations.get(cid);
        if (convo != null) {
            convo.activeCount = activeCount;
            convo.pendingCount = pendingCount;
        }
        return known;
    }

    /** Community counterpart of updateCachedConversations. */
    public boolean updateCachedCommunities(String cid, long timestamp, String message, String senderId, String username,
            String nickname, String phone, String avatar, String mediaUrl, boolean countUnread, boolean onlyIfNewer) {
        return cachePost(cachedCommunities, cid, timestamp, message, senderId, username, nickname, phone, avatar, mediaUrl,
                countUnread, onlyIfNewer, false);
    }

    /** Caches a chat invitation: the conversation shows as an invite until its first post. */
    public void cacheConversationInvite(String cid, long timestamp, String message, String senderId, String username,
            String nickname, String phone, String avatar, int activeCount, int pendingCount) {
        cachePost(cachedConversations, cid, timestamp, message, senderId, username, nickname, phone, avatar, null, true, false, true);
        CachedConvo convo = cachedConversations.get(cid);
        if (convo != null) {
            convo.activeCount = activeCount;
            convo.pendingCount = pendingCount;
        }
    }

    /** Caches an invitation to the community groupName. */
    public void cacheCommunityInvite(String cid, long timestamp, String message, String senderId, String username,
            String nickname, String phone, String avatar, String groupName) {
        cachePost(cachedCommunities, cid, timestamp, message, senderId, username, nickname, phone, avatar, null, true, false, true);
        CachedConvo convo = cachedCommunities.get(cid);
        if (convo != null) {
            convo.groupName = groupName;
        }
    }

    // ----- communities

    private static int integer(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private CommunityDetails details(JsonObject o) {
        CommunityDetails d = new CommunityDetails();
        d.id = string(o, "id");
        d.name = string(o, "name");
        d.owner = string(o, "owner");
        d.ownerRealName = string(o, "ownerRealName");
        d.numMembers = integer(o, "numMembers");
        d.isMember = string(o, "isMember");
        d.description = string(o, "description");
        d.joinType = integer(o, "joinType");
        d.inviteType = integer(o, "inviteType");
        d.rcvNotify = string(o, "rcvNotify");
        d.retrieveTimestamp = System.currentTimeMillis();
        communities.put(d.id, d);
        return d;
    }

    private static String path(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /** The details last read for the community, or null. */
    public CommunityDetails getCachedCommunityDetails(String communityId) {
        return communityId == null ? null : communities.get(communityId);
    }

    /** The community by id or name; null when it cannot be read. */
    public void getCommunityDetails(final String communityIdOrName, DataCallback<CommunityDetails> callback) {
        run(new Job<CommunityDetails>() {
            @Override
            public CommunityDetails run() throws IOException {
                Reply r = call("GET", "communities/" + path(communityIdOrName), null, true);
                return r.ok() ? details(r.object()) : null;
            }
        }, null, callback);
    }

    /** Whether a community has the name, with its id. */
    public void isRegisteredCommunity(final String name, DataCallback<Pair<Boolean, String>> callback) {
        run(new Job<Pair<Boolean, String>>() {
            @Override
            public Pair<Boolean, String> run() throws IOException {
                Reply r = call("GET", "communities/" + path(name), null, true);
                if (r.code == 404) {
                    return new Pair<Boolean, String>(Boolean.FALSE, null);
                }
                return r.ok() ? new Pair<Boolean, String>(Boolean.TRUE, details(r.object()).id) : null;
            }
        }, null, callback);
    }

    /** Creates a community owned by the user; answers its id, or null when refused. */
    public void createCommunity(final Username name, final String description, final int joinType, final int inviteType,
            DataCallback<String> callback) {
        run(new Job<String>() {
            @Override
            public String run() throws IOException {
                Reply r = call("POST", "communities", map("name", name.getUsername(), "description", description,
                        "joinType", joinType, "inviteType", inviteType), true);
                return r.ok() ? details(r.object()).id : null;
            }
        }, null, callback);
    }

    public void joinCommunity(final String communityId, String name, int members, DataCallback<JoinCommunityResult> callback) {
        run(new Job<JoinCommunityResult>() {
            @Override
            public JoinCommunityResult run() throws IOException {
                Reply r = call("POST", "communities/" + path(communityId) + "/members", null, true);
                if (r.code == 409) {
                    return JoinCommunityResult.FULL;
                }
                if (!r.ok()) {
                    return null;
                }
                details(r.object());
                return "approved".equals(string(r.object(), "isMember")) ? JoinCommunityResult.SUCCESS : JoinCommunityResult.PENDING;
            }
        }, null, callback);
    }

    public void leaveCommunity(final String communityId, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                boolean ok = call("DELETE", "communities/" + path(communityId) + "/members", null, true).ok();
                if (ok) {
                    communities.remove(communityId);
                }
                return ok;
            }
        }, callback);
    }

    /** Deletes the community (its owner only). */
    public void deleteCommunity(final String communityId, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                boolean ok = call("DELETE", "communities/" + path(communityId), null, true).ok();
                if (ok) {
                    communities.remove(communityId);
                }
                return ok;
            }
        }, callback);
    }

    /** Changes the description and join and invite rules (its owner only). */
    public void setCommunityDetails(final String communityId, final String description, final int joinType,
            final int inviteType, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                Reply r = call("PATCH", "communities/" + path(communityId),
                        map("description", description, "joinType", joinType, "inviteType", inviteType), true);
                if (r.ok()) {
                    details(r.object());
                }
                return r.ok();
            }
        }, callback);
    }

    /** Whether the user hears of the community's posts. */
    public void setNotifications(final boolean enabled, final String communityId, SimpleCallback callback) {
        run(new Job<Boolean>() {
            @Override
            public Boolean run() throws IOException {
                return call("PUT", "communities/" + path(communityId) + "/notifications", map("enabled", enabled), true).ok();
            }
        }, callback);
    }

    /** The members last read for the community (empty when none were read). */
    public List<LorlavelMember> getCachedCommunityMembers(String communityId) {
        List<LorlavelMember> members = communityId == null ? null : communityMembers.get(communityId);
        return members == null ? new ArrayList<LorlavelMember>() : members;
    }

    /** The community's members; null when they cannot be read. */
    public void getCommunityMembers(final String communityId, ListCallback<LorlavelMember> callback) {
        runList(new Job<List<LorlavelMember>>() {
            @Override
            public List<LorlavelMember> run() throws IOException {
                Reply r = call("GET", "communities/" + path(communityId) + "/members", null, true);
                if (!r.ok() || r.body == null || !r.body.isJsonArray()) {
                    return null;
                }
                List<LorlavelMember> members = new ArrayList<LorlavelMember>();
                for (JsonElement e : r.body.getAsJsonArray()) {
                    JsonObject o = e.getAsJsonObject();
                    LorlavelMember member = new LorlavelMember(string(o, "id"));
                    member.setUsername(Username.parseFromServer(string(o, "username")));
                    member.setNickname(string(o, "nickname"));
                    members.add(member);
                }
                communityMembers.put(communityId, members);
                return members;
            }
        }, callback);
    }

    private static List<Group> groups(JsonElement list) {
        List<Group> groups = new ArrayList<Group>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                groups.add(new Group(string(o, "id"), string(o, "name"), string(o, "ownerId"), integer(o, "numMembers"),
                        integer(o, "pendingCount"), string(o, "owner"), integer(o, "postCount"), string(o, "description"), null));
            }
        }
        return groups;
    }

    /** The communities the user belongs to; null when they cannot be read. */
    public void getMyCommunities(ListCallback<Group> callback) {
        runList(new Job<List<Group>>() {
            @Override
            public List<Group> run() throws IOException {
                Reply r = call("GET", "communities", null, true);
                return r.ok() ? groups(r.object().get("communities")) : null;
            }
        }, callback);
    }

    /** The first page of communities whose name holds the text: the total and the page. */
    public void getCommunitySearchResults(String text, DataCallback<Pair<Integer, List<Group>>> callback) {
        getCommunitySearchResults(text, 0, callback);
    }

    public void getCommunitySearchResults(final String text, final int offset, DataCallback<Pair<Integer, List<Group>>> callback) {
        run(new Job<Pair<Integer, List<Group>>>() {
            @Override
            public Pair<Integer, List<Group>> run() throws IOException {
                Reply r = call("GET", "communities/search?name=" + path(text) + "&offset=" + offset, null, true);
                if (!r.ok()) {
                    return null;
                }
                return new Pair<Integer, List<Group>>(integer(r.object(), "total"), groups(r.object().get("communities")));
            }
        }, null, callback);
    }

    /** Whether the user blocked the member; the old block list is not kept by this backend, so none is. */
    public boolean isMemberBlocked(String memberId) {
        return false;
    }

    // ----- state

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether a picture was reported; the backend keeps no such list, so none is. */
    public boolean isPictureUrlFlagged(String url) {
        return false;
    }
}
