package app.ads4;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Closeable;
import java.util.Locale;
import java.util.Map;

/**
 * Facts about the installed app and device (version, names, ids, metadata), and the small parsing
 * and closing helpers used across the app.
 */
public final class AppInfo {

    public static final String TAG = "textPlus";
    public static final String tag = TAG;
    public static final String value = TAG;
    public static final String appName = TAG;
    public static final String name = "textPlus";
    public static String versionName = "";
    public static final String buildFlavor = "prod";
    public static boolean debugEnabled = false;
    public static boolean debugMode = false;

    /** The platform name the backend knows this app by. */
    public static final String PLATFORM = "android";

    private AppInfo() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        String version = info == null || info.versionName == null ? "" : info.versionName;
        versionName = version;
        return version;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static String getAppVersionName(Context context) {
        return getVersionName(context);
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info == null ? null : context.getPackageManager().getApplicationLabel(info);
        return label == null ? name : label.toString();
    }

    /** The app's id toward the backend: its package name. */
    public static String getAppCode(Context context) {
        return context.getPackageName();
    }

    /** The network (brand) the app registers devices under. */
    public static String getAppNetworkId(Context context) {
        String network = getMetaData(context, "network");
        return network == null ? "textplus" : network;
    }

    public static String getSku(Context context) {
        String sku = getMetaData(context, "sku");
        return sku == null ? context.getPackageName() : sku;
    }

    public static String getDownloadUrl(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null || metaData.get(key) == null ? null : String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Adds the carrier details of the SIM and the network the device is on (operator names and
     * codes, countries) to an analytics event's values.
     */
    public static void addTelephonyInfo(Context context, Map<String, String> data) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return;
        }
        data.put("simoperator", telephony.getSimOperator());
        data.put("simoperatorname", telephony.getSimOperatorName());
        data.put("simcountry", telephony.getSimCountryIso());
        data.put("networkoperator", telephony.getNetworkOperator());
        data.put("networkoperatorname", telephony.getNetworkOperatorName());
        data.put("networkcountry", telephony.getNetworkCountryIso());
    }

    /** A SIM state of TelephonyManager as the analytics events name it ("ready", "absent", ...). */
    public static String getSimStatus(int simState) {
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                return "absent";
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                return "pin_required";
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                return "puk_required";
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                return "network_locked";
            case TelephonyManager.SIM_STATE_READY:
                return "ready";
            default:
                return "unknown";
        }
    }

    /**
     * Hands a number to the phone's own dialer (the carrier's network), for calls the app does not
     * place itself: emergency numbers and calls on the carrier's network.
     */
    public static void showMvnoPrompt(Context context, String phoneNumber) {
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        dial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(dial);
    }

    public static String getDeviceName(Context context) {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        return model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    }

    public static String getCountryCallingCode(String countryCode) {
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryCode == null ? "" : countryCode.toUpperCase(Locale.ROOT));
        return code == 0 ? "" : String.valueOf(code);
    }

    /**
     * The name at the position of the country code in the two parallel arrays, or the code
     * itself when it is not listed.
     */
    public static String getCountryName(String[] codes, String[] names, String countryCode) {
        for (int i = 0; i < codes.length && i < names.length; i++) {
            if (codes[i].equalsIgnoreCase(countryCode)) {
                return names[i];
            }
        }
        return countryCode;
    }

    /** The number a number-picking screen returned, or null. */
    public static String getCustomizedNumber(Intent data) {
        return data == null ? null : data.getStringExtra("number");
    }

    /** A one-line description of an intent, for the logs. */
    public static String describeIntent(Intent intent) {
        return intent == null ? "null" : intent.toString() + (intent.getExtras() == null ? "" : " " + intent.getExtras());
    }

    public static String recordLaunchIntent(Intent intent) {
        return describeIntent(intent);
    }

    public static String onIntentReceived(Intent intent) {
        return describeIntent(intent);
    }

    public static int parseInt(String text) {
        return Integer.parseInt(text);
    }

    public static int parseIntOrDefault(String text, int defaultValue) {
        try {
            return text == null ? defaultValue : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        closeCursor(cursor);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /** True when Do Not Disturb lets no alerts through. */
    public static boolean isDoNotDisturbEnabled(NotificationManager manager) {
        return manager != null && manager.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL;
    }

    public static boolean shouldSilenceAlerts(NotificationManager manager) {
        return isDoNotDisturbEnabled(manager);
    }
}
