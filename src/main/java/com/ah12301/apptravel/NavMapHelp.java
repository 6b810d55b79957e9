package com.ah12301.apptravel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Finds the installed map apps and opens a place in Tencent Map or in a web map page.
 */
public class NavMapHelp {
    private static final NavMapHelp ourInstance = new NavMapHelp();

    public static NavMapHelp getInstance() {
        return ourInstance;
    }

    private NavMapHelp() {
    }

    /**
     * A lookup by package name. Any name not found gives false.
     */
    public boolean checkMapAppsIsExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Shows the place as a marker in Tencent Map, through its qqmap:// URI scheme.
     */
    public void openTencentMap(double lat, double lng, String name, String address, Activity activity) {
        // Name and address are URI-encoded, so a ';', ',' or '&' in them can't split the marker
        // fields. Coordinates go in as Java's double text, e.g. 31.86 gives "31.86".
        Uri uri = Uri.parse("qqmap://map/marker?marker=coord:" + lat + "," + lng
                + ";title:" + Uri.encode(name) + ";addr:" + Uri.encode(address)
                + "&referer=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Opens a web map search for the name in a sub page.
     */
    public void openExtentedMap(String name, Activity activity) {
        // SubActivity2 loads the "url" extra into its own web view.
        Intent intent = new Intent(activity, SubActivity2.class);
        intent.putExtra("url", "https://apis.map.qq.com/uri/v1/search?keyword=" + Uri.encode(name)
                + "&referer=" + activity.getPackageName());
        activity.startActivity(intent);
    }
}
