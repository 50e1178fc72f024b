package app.network;

import android.content.Context;
import android.net.ConnectivityManager;

import app.services.ConnectivityListener;

/**
 * Queries Wi-Fi, Ethernet and mobile network info on construction; the results are not kept.
 */
public final class NetworkTypeProbe implements ConnectivityListener {

    public NetworkTypeProbe(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Each lookup may return null when the device lacks that network type.
        cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
        cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    }

    @Override
    public final void destroy() {
        // no resources to clean up
    }
}
