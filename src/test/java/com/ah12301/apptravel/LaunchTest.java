package com.ah12301.apptravel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import collect.CollectServer;
import plugin_id.MyPlugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchLoadsThePageAndLogsUseOnceBothPermissionsAreGranted() throws Exception {
        try (CollectServer server = new CollectServer(1, "https://collect.travel-app.example/app.apk", "")) {
            MainActivity activity = App.launch();

            assertEquals(App.PAGE, shadowOf(App.webView(activity)).getLastLoadedUrl());
            assertTrue(App.webView(activity).getCordovaWebView().getPluginManager().getPlugin("MyPlugin") instanceof MyPlugin);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
            assertArrayEquals(asked, request.requestedPermissions);

            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
            activity.onRequestPermissionsResult(request.requestCode, asked,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

            App.waitFor(() -> server.logs.size() == 1);
            Map<String, String> log = server.logs.get(0);
            assertEquals("00", log.get("shopType"));
            assertEquals(SystemUtil.getDeviceBrand() + " " + SystemUtil.getSystemModel(), log.get("deviceName"));
            assertEquals("860000000000001", log.get("mac"));
        }
    }
}
