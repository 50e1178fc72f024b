/*
 * Registers the current device with the backend when it receives the application object. It reads
 * the user service from the application's components, gathers version, network, device, push and
 * OS data from the stored Context, builds a device record and POSTs it to the devices URL. A 200
 * to 205 response records the account id and version code in preferences, and an authorization
 * failure logs the user out instead. The one constructor sets kind to 1, and accept runs the same
 * branch for every kind.
 */
package com.zalnomex.core.authentication;

import app.account.UserServiceImpl;

import android.content.Context;
import android.os.Build;

import io.reactivex.functions.Consumer;

import app.gartabex.GartabexApiClient;

import app.ads4.AppInfo;

import com.lorlavel.textplus.R;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.push.PushHelper;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.DeviceGartabexRequest;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.DeviceResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.util.LogHelper;

/**
 * Registers this device at start (kind 1): payload holds a Context and the emitted value is the
 * application.
 */
public final class DeviceRegistrationConsumer implements Consumer<Object> {
    /**
     * Sent in the device record and, after a successful post, saved as the registered account id.
     */
    public final String accountId;
    /**
     * Held as Object but cast to Context in accept, so it must be a Context.
     */
    public final Object payload;
    public final int kind;

    public DeviceRegistrationConsumer(Context context, String accountId) {
        this.kind = 1;
        this.payload = context;
        this.accountId = accountId;
    }

    @Override
    public final void accept(Object obj) {
        // The switch has only a default branch, so the registration runs whatever value kind
        // holds.
        switch (kind) {
            default:
                // Posts this device to the backend and stores the id and version code on success.
                Context context = (Context) this.payload;
                String accountId = this.accountId;
                // The emitted value must be the GartaBexApplication; any other type fails this
                // cast before any request is made.
                UserServiceImpl userServiceImpl = ((GartaBexApplication) obj).appComponents.userService;
                User currentUser = userServiceImpl.currentUser;
                String versionName = AppInfo.versionName;
                String networkId = context.getString(R.string.app_network_id);
                // Read before the request but stored only if the post succeeds.
                int versionCode = AppInfo.getVersionCode(context);
                String deviceId = AppInfo.getDeviceId(context);
                String pushToken = PushHelper.getPushToken();
                String pushType = PushHelper.getPushType();
                String osVersion = Build.VERSION.RELEASE;
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                LogHelper.logDebug();
                // Runs before the request, so it happens even when the post later fails or throws.
                userServiceImpl.preferences.prepareDeviceUpdate();
                DeviceListResponse.Device buildDevice = userServiceImpl.buildDevice(currentUser, networkId, versionName, accountId, AppInfo.PLATFORM, Build.MODEL, true, osVersion);
                Response response;
                try {
                    GartabexApiClient apiClient = (GartabexApiClient) userServiceImpl.apiClient;
                    // execute returns the response directly, so accept blocks until the backend
                    // answers.
                    response = (DeviceResponse) apiClient.execute(new DeviceGartabexRequest(apiClient.urlHelper.getDevicesUrl(), "POST",
                            new DeviceGartabexRequest.DevicePostOrPatch(buildDevice)), new DeviceResponse());
                } catch (GartabexAuthorizationException exception) {
                    exception.printStackTrace();
                    // An authorization failure ends the registration here: the user is logged out
                    // and nothing is written to preferences.
                    userServiceImpl.logout();
                    return;
                }
                // Codes 200 to 205 inclusive count as success. For example, 201 stores both
                // values, while 206 or any 3xx code matches none of these branches and leaves
                // preferences unchanged.
                if (response.getResponseCode() >= 200 && response.getResponseCode() <= 205) {
                    LogHelper.logDebug();
                    userServiceImpl.preferences.setRegisteredAccountId(accountId);
                    userServiceImpl.preferences.setRegisteredVersionCode(versionCode);
                } else if (response.getResponseCode() == 400) {
                    // A 400 is only logged, so the stored account id and version code keep their
                    // previous values.
                    LogHelper.logDebug();
                } else if (response.getResponseCode() > 400) {
                    response.getResponseCode();
                    LogHelper.logDebug();
                }
                return;
        }
    }
}
