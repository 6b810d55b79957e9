/*
 * Defines five fixed permission sets (location, storage, phone state, camera, microphone) and
 * gives each a check and a request method. A check is true only when every permission in its set
 * is granted, through the shared check loop. A request passes the whole set to ActivityCompat with
 * the caller's request code. The user's answer arrives later in that activity's
 * onRequestPermissionsResult under the same code.
 */
package com.ah12301.apptravel;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests of the permission groups the app asks for.
 */
public class PermissionUtils {
    /**
     * Both fine and coarse location must be granted for checkLocationPermissions to return true.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};

    public static boolean checkLocationPermissions(Activity activity) {
        return check(activity, LOCATION);
    }

    public static void requestLocationPermissions(Activity activity, int requestCode) {
        // Returns at once; the request code is what lets onRequestPermissionsResult tell this
        // answer apart from others.
        ActivityCompat.requestPermissions(activity, LOCATION, requestCode);
    }

    public static boolean checkStoragePermissions(Activity activity) {
        return check(activity, STORAGE);
    }

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, STORAGE, requestCode);
    }

    public static boolean checkPhonePermissions(Activity activity) {
        return check(activity, PHONE);
    }

    public static void requestPhonePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, PHONE, requestCode);
    }

    public static boolean checkCameraPermissions(Activity activity) {
        return check(activity, CAMERA);
    }

    public static void requestCameraPermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, CAMERA, requestCode);
    }

    public static boolean checkMicrophonePermissions(Activity activity) {
        return check(activity, MICROPHONE);
    }

    public static void requestMicrophonePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, MICROPHONE, requestCode);
    }

    /**
     * Stops at the first permission that is not granted. For example, with fine location granted
     * and coarse denied it returns false on the second entry. An empty array would return true.
     */
    private static boolean check(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
