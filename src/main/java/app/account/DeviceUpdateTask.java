package app.account;

import android.os.Build;

import app.ads4.AppInfo;
import app.auth.AccountListener;
import app.gartabex.GartabexApiClient;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.DeviceGartabexRequest;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.DeviceResponse;
import com.gartabex.util.LogHelper;


/**
 * Runnable that sends the device update PATCH request and notifies the user listeners of the result.
 */
public final class DeviceUpdateTask implements Runnable {
    public final UserServiceImpl service;
    public final String versionName;
    public final int versionCode;
    public final String deviceName;
    public final String pushToken;
    public final String pushType;
    public final String pushProvider;
    public final String osVersion;
    public final User user;

    public DeviceUpdateTask(UserServiceImpl service, String versionName, int versionCode,
                            String deviceName, String pushToken, String pushType,
                            String pushProvider, User user) {
        this.service = service;
        this.versionName = versionName;
        this.versionCode = versionCode;
        this.deviceName = deviceName;
        this.pushToken = pushToken;
        this.pushType = pushType;
        this.pushProvider = pushProvider;
        // Captured when the task is built, not when it runs.
        this.osVersion = Build.VERSION.RELEASE;
        this.user = user;
    }

    @Override
    public final void run() {
        // When no user is signed in the task does nothing, and no listener is notified.
        if (service.currentUser != null) {
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            LogHelper.logDebug();
            // Runs before the request and is not undone here if the request fails.
            service.preferences.prepareDeviceUpdate();
            // The settings screen hands in the version name, the device name and the push token; the
            // PATCH leaves the app name as registered.
            DeviceListResponse.Device device = service.buildDevice(
                    user, null, versionName, pushToken,
                    AppInfo.PLATFORM, deviceName, true, osVersion);

            DeviceResponse deviceResponse;
            UserServiceImpl userService;
            try {
                GartabexApiClient apiClient = (GartabexApiClient) service.apiClient;
                // The URL targets the signed-in user's id.
                String userId = service.currentUser.getUserId();
                deviceResponse = (DeviceResponse) apiClient.execute(
                        new DeviceGartabexRequest(
                                apiClient.urlHelper.getDeviceUrl(userId, versionName, pushType),
                                "PATCH",
                                new DeviceGartabexRequest.DevicePostOrPatch(device)),
                        new DeviceResponse());
            } catch (GartabexAuthorizationException e) {
                // An authorization failure logs the user out and returns without notifying any
                // listener.
                e.printStackTrace();
                service.logout();
                return;
            }

            // Only 200 through 205 count as success. The push token (kept as the phone number) and
            // the version code are saved only then, so a failed update keeps the old values.
            if (deviceResponse.getResponseCode() >= 200 && deviceResponse.getResponseCode() <= 205) {
                LogHelper.logDebug();
                service.preferences.savePhoneNumber(pushToken);
                service.preferences.setAppVersion(versionCode);
                userService = service;
                // Notify user listeners of success
                synchronized (userService.userListeners) {
                    for (AccountListener accountListener : userService.userListeners) {
                        userService.callbackPoster.post(new DeviceUpdateCompleteNotifier(accountListener));
                    }
                }
            } else {
                LogHelper.logDebug();
                userService = service;
                // The raw response code is handed to each listener as its error code.
                int responseCode = deviceResponse.getResponseCode();
                synchronized (userService.userListeners) {
                    for (AccountListener accountListener : userService.userListeners) {
                        userService.callbackPoster.post(new DeviceUpdateFailedNotifier(accountListener, responseCode));
                    }
                }
            }
        }
    }
}
