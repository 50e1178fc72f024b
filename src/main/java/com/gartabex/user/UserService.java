package com.gartabex.user;

import app.auth.AccountListener;
import app.auth.AuthListener;
import app.auth.RegistrationListener;
import app.auth.SocialMigrationListener;

import app.services.AppServices;
import app.services.ConnectivityListener;

import app.events.ElretecListener;

import com.gartabex.data.Entitlement;
import com.gartabex.data.User;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.UserWithPersonasResponse;
import com.gartabex.util.EntitlementUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Allows accessing current user information and current user settings.
 * Accesses the information about a user's personas.
 * Manages the settings of a user which is responsible for setting persona properties, device settings, etc.
 */
public interface UserService extends ConnectivityListener, AppServices.LifecycleListener {

    /**
     * Fetches the user to complete a login; the outcome reaches the login listeners.
     * Returns whether the fetch was queued.
     */
    boolean fetchUserForLogin();

    /**
     * Returns the current user.
     */
    User getUser();

    /**
     * Sends this device's record to the server (PATCH); the outcome reaches the account listeners.
     *
     * @param versionName The app's version name.
     * @param versionCode The app's version code, kept on success
     * @param deviceName The device's name.
     * @param pushToken The push registration token
     * @param pushType The push type
     */
    void updateDevice(final User user, final String versionName, final int versionCode, final String deviceName, final String pushToken, final String pushType, final String pushProvider);

    /**
     * Updates the credentials for the current user.
     *
     * @param currentPassword The current password to set for the user's account.
     * @param newPassword The new password to update the user's account with.
     */
    default void updateCredentials(final String email, final String currentPassword, final String newPassword) {
        // The password change takes the new password twice, as typed and confirmed.
        changePassword(currentPassword, newPassword, newPassword);
    }

    /**
     * Changes the user's password; the outcome reaches the password listeners.
     *
     * @param currentPassword the user's current password
     * @param newPassword the new password
     * @param confirmPassword  the new password as confirmed
     */
    void changePassword(final String currentPassword, final String newPassword, final String confirmPassword);

    /**
     * Renames the current persona; the outcome reaches the account listeners.
     */
    void updatePersonaName(final String firstName, final String lastName, final String message);

    /**
     * Adds an account listener.
     */
    void addUserListener(AccountListener listener);

    /**
     * Removes an account listener.
     */
    void removeUserListener(AccountListener listener);

    /**
     * Whether a user is loaded (fetchUserForLogin only queues a fetch).
     */
    boolean isLoggedIn();

    /**
     * Uploads an avatar image and sets it on the current persona.
     * @param imageUri Image we want to upload
     * @param mimeType The image's MIME type
     * @param avatarData passed back to the listeners unchanged
     */
    void uploadAvatar(final String imageUri, final String mimeType, final Object avatarData);

    /**
     * Signs out: wipes the cached user and tells the login listeners.
     */
    void logout();

    /**
     * Reloads the user from the server on the calling thread; message reaches
     * onFetchUserCompleted/onFetchUserFailed.
     */
    void fetchUserNow(final String message);

    /**
     * Refreshes the user's balances at once.
     */
    void refreshUserBalance();

    /**
     * Returns a user from a user with personas response
     * @return a user object created from a user with personas response
     */
    User createUserFromResponse(UserWithPersonasResponse userWithPersonaResponseEntry);

    /**
     * Refreshes the user's balances after the given delay in milliseconds.
     */
    void refreshUserBalance(final long delayMs);

    /**
     * Builds a local device record, with no network call.
     *
     * @param appVersion the app version.
     * @param platform   the platform.
     * @param model      the model
     */
    DeviceListResponse.Device createDevice(String appName, String appVersion, String platform, String model);

    /**
     * Add an authentication listener.
     *
     * @param listener to be registered.
     */
    void addListener(AuthListener listener);

    /**
     * Remove a registered listener.
     *
     * @param listener to be removed.
     */
    void removeListener(AuthListener listener);

    /**
     * Loads the earning-ledger page that follows the given number of items already shown.
     *
     * @param nextIndex the number of ledger items already loaded; 0 starts over.
     */
    void fetchEarningLedger(int nextIndex);

    /**
     * Deletes the user's matchable with the given value.
     * @param value The value of the matchable to delete.
     */
    void deleteMatchable(String value);

    /**
     * Providers a user can authenticate with.
     */
     enum AuthenticationProvider {
       /**
        * values() and ordinal() follow declaration order, so adding, removing or reordering
        * constants changes both for any code that stores or iterates them.
        */
       GARTABEX, FACEBOOK, GOOGLE
    }

    /**
     * Reloads the user from the server on a background thread.
     *
     * @param message - passed to onFetchUserCompleted/onFetchUserFailed
     */
    void fetchUser(final String message);

    /**
     * Registers the social account with this device; the outcome reaches listener.
     */
    void registerSocialAuth(final String socialIdToken, final String countryCode, final String languageCode,
                            final String appName, final DeviceListResponse.Device device, final RegistrationListener listener);

    /**
     * Add a password change listener.
     *
     * @param listener listener to notify.
     */
    void addPasswordListener(final ElretecListener listener);

    /**
     * Remove a password change listener.
     *
     * @param listener listener to remove.
     */
    void removePasswordListener(final ElretecListener listener);

    /**
     * Reclaims the current persona's RECLAIMED numbers.
     */
    void reclaimTptns();

    /* Names other callers use for the members above. */

    default User getLoggedInUser() {
        return getUser();
    }

    default User getCurrentUser() {
        return getUser();
    }

    default User getSession() {
        return getUser();
    }

    default boolean isUserLoggedIn() {
        return isLoggedIn();
    }

    /**
     * Reloads the user from the server; the outcome reaches onFetchUserCompleted/onFetchUserFailed.
     */
    default void refreshUser() {
        fetchUser(null);
    }

    /**
     * Calls are placed only for a signed-in user.
     */
    default boolean isCallAllowed() {
        return isLoggedIn();
    }

    /**
     * Moves the signed-in account to the social account whose token is given.
     */
    void migrateSocialAccount(String socialToken, SocialMigrationListener listener);

    /**
     * Signs in with the token the older app stored; listeners hear the older callbacks
     * onLoginSuccess(user, wasThereUserRegistration, wasUserMigrated) or onLoginFailed(errorCode).
     */
    void loginWithTextPlusToken(String token, String countryCode, String languageCode);

    default void registerAuthenticationListener(AuthListener listener) {
        addListener(listener);
    }

    default void unRegisterAuthenticationListener(AuthListener listener) {
        removeListener(listener);
    }

    default void registerListener(AccountListener listener) {
        addUserListener(listener);
    }

    default void unregisterListener(AccountListener listener) {
        removeUserListener(listener);
    }

    default void addAccountListener(AccountListener listener) {
        addUserListener(listener);
    }

    default void removeAccountListener(AccountListener listener) {
        removeUserListener(listener);
    }

    default void registerUserListener(AccountListener listener) {
        addUserListener(listener);
    }

    default void unregisterUserListener(AccountListener listener) {
        removeUserListener(listener);
    }

    default void addAuthListener(AuthListener listener) {
        addListener(listener);
    }

    default void removeAuthListener(AuthListener listener) {
        removeListener(listener);
    }

    default boolean hasActivePersona() {
        return isLoggedIn();
    }

    /**
     * Whether the signed-in user owns the ad-free entitlement, unexpired by server time.
     */
    default boolean isAdFree() {
        return EntitlementUtil.hasAdFree(getUser());
    }

    /**
     * The signed-in user's entitlements that have not expired (server time); empty when signed out.
     */
    default List<Entitlement> getEntitlements() {
        User user = getUser();
        return user == null ? new ArrayList<Entitlement>() : user.getValidEntitlements();
    }

    default List<Entitlement> getOwnedStickers() {
        return getEntitlements();
    }
}
