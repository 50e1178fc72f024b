package ads.core;

import android.os.Build;

import com.gartabex.android.push.PushHelper;
import com.gartabex.data.User;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.network.requests.DeviceGartabexRequest;
import com.gartabex.network.responses.DeviceListResponse;
import com.gartabex.network.responses.DeviceResponse;

import app.ads4.AppInfo;
import app.auth.BaseAuthProvider;
import app.gartabex.GartabexApiClient;

/**
 * Registers this device for the signed-in user on the provider's executor (the providers'
 * registerDevice): the device record (app network, push token, this install's identifier and
 * stored app version, this device's id and model) is posted to the devices URL. kind 1 is the
 * registration after sign-in. An authorization failure logs out, as every account call does.
 */
public final class DeviceRegistrationRunnable implements Runnable {
    public final User user;
    public final BaseAuthProvider provider;
    public final String deviceUdid;
    public final String network;
    public final String pushType;
    public final int kind;

    public DeviceRegistrationRunnable(User user, BaseAuthProvider provider, String deviceUdid, String network,
                                      String pushType, int kind) {
        this.user = user;
        this.provider = provider;
        this.deviceUdid = deviceUdid;
        this.network = network;
        this.pushType = pushType;
        this.kind = kind;
    }

    @Override
    public void run() {
        GartabexApiClient client = (GartabexApiClient) provider.getTokenStorage();
        // Without a signed-in user there is nothing to register the device for.
        if (user == null || client == null || provider.getSession() == null) {
            return;
        }
        DeviceListResponse.Device device = new DeviceListResponse.Device(network, AppInfo.versionName,
                provider.getSession().getSettingsStore().getDeviceIdentifier(), true,
                PushHelper.getPushToken(), deviceUdid, client.urlHelper.getUserBaseUrl() + "/" + user.getUserId(),
                AppInfo.PLATFORM, Build.MODEL, provider.getSession().getSettingsStore().getAppVersion(),
                Build.VERSION.RELEASE);
        try {
            client.execute(new DeviceGartabexRequest(client.urlHelper.getDevicesUrl(), "POST",
                    new DeviceGartabexRequest.DevicePostOrPatch(device)), new DeviceResponse());
        } catch (GartabexAuthorizationException e) {
            e.printStackTrace();
            provider.getSession().getUserService().logout();
        }
    }
}
