/*
 * Reads package details of the running app without letting lookup exceptions escape, falling back
 * to an empty string when a lookup throws.
 */
package app.ads4;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.gartabex.util.LogHelper;

public final class PackageInfoUtils {
    @NonNull
    public static String getPackageNameSafe(@NonNull Context context) {
        String packageName = "";

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            LogHelper.logError();
        }

        return packageName;
    }

    /**
     * Returns the named manifest meta-data string. It returns "" when the package lookup throws
     * NameNotFoundException, or throws NullPointerException, for example when there is no
     * meta-data bundle. It returns null when the bundle exists but has no value under
     * metaDataName.
     */
    public static String getMetaDataString(Context context, String metaDataName) {
        String metaData = "";
        try {
            metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(metaDataName);
        } catch (PackageManager.NameNotFoundException error) {
            error.getMessage();
            LogHelper.logDebug();
        } catch (NullPointerException error) {
            error.getMessage();
            LogHelper.logDebug();
        }
        return metaData;
    }
}
