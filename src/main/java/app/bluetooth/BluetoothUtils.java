/*
 * Reports whether the default Bluetooth adapter has a headset-profile connection; a missing
 * adapter, or an exception while fetching it, counts as not connected.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

public final class BluetoothUtils {

    /**
     * Static and synchronized, so callers take turns on the class object.
     */
    public static synchronized boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter;
        try {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return mBluetoothAdapter != null
                && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                == BluetoothProfile.STATE_CONNECTED;
    }

}
