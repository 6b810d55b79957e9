/*
 * Static helpers that return device facts from Build and TelephonyManager, the app's version from
 * its own PackageInfo, and string values from the private SharedPreferences file named by PREFS.
 * The version readers fall back to 0 or "" instead of throwing when the package lookup fails.
 * getIMEI returns "" when reading the id throws a SecurityException.
 */
package com.ah12301.apptravel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts, the app's own version and the values the app keeps in SharedPreferences.
 */
public class SystemUtil {
    /**
     * getValue and saveValue both open this one file, so a value saved under a key is what later
     * reads of that key see.
     */
    private static final String PREFS = "apptravel";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    /**
     * The device id, or "" while it can't be read (no READ_PHONE_STATE yet, or none on the device).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            // A null id is turned into "", so callers never receive null from here.
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // The int versionCode is widened to long; 0 means the lookup failed.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    /**
     * Looks up the app's own package. Failure is logged and turned into null for the two callers
     * to default.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getValue(Context context, String key) {
        // A key that was never saved reads as "", the same as one saved as "".
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void saveValue(Context context, String key, String value) {
        // apply writes to disk later but updates the in-memory preferences at once, so a getValue
        // right after sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
