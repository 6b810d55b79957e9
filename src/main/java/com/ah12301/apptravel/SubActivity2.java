package com.ah12301.apptravel;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * A second Cordova page, opened on the intent extra "url".
 */
public class SubActivity2 extends CordovaActivity {
    /**
     * The open sub page, reloaded by MyPlugin's reloadSettingPage; null when none is open.
     */
    public static SubActivity2 settingActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The newest page takes the field, and the check in onDestroy keeps an older page from
        // clearing it.
        settingActivity = this;
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onDestroy() {
        // The field is cleared only while it still points here, so closing an older page leaves a
        // newer one in place.
        if (settingActivity == this) {
            settingActivity = null;
        }
        super.onDestroy();
    }
}
